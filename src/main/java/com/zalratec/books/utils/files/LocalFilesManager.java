/*
 * Exposes LocalFilesManagerCommon under this name with no members of its own.
 */
package com.zalratec.books.utils.files;

public class LocalFilesManager extends LocalFilesManagerCommon {

}
