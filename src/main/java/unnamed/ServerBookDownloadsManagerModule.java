/*
 * A Dagger module that declares no bindings.
 */
package unnamed;

@dagger.Module
public final class ServerBookDownloadsManagerModule {

}
