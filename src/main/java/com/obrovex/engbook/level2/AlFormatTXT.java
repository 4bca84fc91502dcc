/*
 * Turns a plain-text byte stream into book paragraphs. initState chooses a code page, either
 * detected from the data or taken from the options, and then runs parser once over the whole file.
 * parser reads the file in blocks of up to 65536 bytes and decodes each character with the active
 * code page. It then passes the character through the line-break mode held in parseMode, which
 * decides whether to call doTextChar, newParagraph or newEmptyTextParagraph. doTextChar appends
 * characters to the current paragraph and advances mainPartition.size by one for each stored
 * character.
 */
package com.obrovex.engbook.level2;

import com.obrovex.engbook.forpublic.AlBookOptions;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.unicode.AlUnicode;
import com.obrovex.engbook.unicode.CP932;
import com.obrovex.engbook.unicode.CP936;
import com.obrovex.engbook.unicode.CP949;
import com.obrovex.engbook.unicode.CP950;
import com.obrovex.engbook.util.AlPreferenceOptions;

public class AlFormatTXT extends AlFormat {

	private int parseMode;

	@Override
	public void initState(AlBookOptions bookOptions, AlFiles aFiles, AlPreferenceOptions preferenceOptions) {
		super.initState(bookOptions, aFiles, preferenceOptions);

		ident = "TEXT";
        // A code page of 0xffffffff (that is, -1) in the options asks for detection instead of a
        // fixed page.
        autoCodePage = (bookOptions.codePage == 0xffffffff);

		allState.state_parser = 0;
		if (autoCodePage) {
			setCP(detectCodePage(true, true, true));

			// If use_cpR0 still holds 0xffffffff after the detected page is applied, the default
			// page from the options is used instead.
			if (use_cpR0 == 0xffffffff) setCP(bookOptions.codePageDefault);
		} else {
			setCP(bookOptions.codePage);
		}

		// Both the mode and the parser state must be zero before parsing, because parser reads
		// them for every character.
		parseMode = 0;
		allState.state_parser = 0;

		parser(0, this.aFiles.getSize());
	}

	@Override
	protected void doTextChar(char ch, boolean totagPar) {
		// Leading spaces never start a paragraph, so only a non-empty paragraph takes spaces here.
		if (par.length > 0) {
			if (ch == '\u00ad') ++softHyphenCount;

			par.add(ch);

			++mainPartition.size;

            par.positionE = allState.start_position;
            par.haveLetter = par.haveLetter || (ch != '\u00a0' && ch != ' ');
            // Very long paragraphs are split: once more than 16384 characters are held, the next
            // character that is neither a letter nor a digit ends the paragraph, unless it came
            // from a tag or the parser is mid-state. A run of 20000 letters with no break stays
            // whole.
            if ((par.length > 16384) && (!AlUnicode.isLetterOrDigit(ch) &&
				!allState.insertFromTag && allState.state_parser == 0)) {
				newParagraph();
			}
		} else {
			if (ch != ' ') {
				// The first stored character fixes the paragraph's source position, style, table
				// data and starting size.
				par.positionS = par.positionE = allState.start_position;
				par.paragraph = styleStack.getActualParagraph();
				par.prop = styleStack.getActualProp();
				par.tableStart = currentTable.start;
				par.tableCounter = currentTable.counter;

				par.sizeStart = mainPartition.size;
                par.haveLetter = (ch != '\u00a0' && ch != ' ');

                ++mainPartition.size;

				par.add(ch);
			}
		}
	}

	@Override
	protected void parser(int start_parse, int aFilesSize) {
		int real_len;

		int x = 0;
		char c;

		// each pass continues from the byte after the last decoded character
		for (; start_parse < aFilesSize; start_parse += x) {
			// A full block asks for 65538 bytes but keeps only 65536 as its length. The two spare
			// bytes let a multi-byte character that starts near the end read its trail bytes.
			// Because x can then pass real_len, the next block starts at start_parse + x and skips
			// them. For example, a 3-byte UTF-8 character at offset 65535 reads offsets 65536 and
			// 65537, and the next block begins at 65538.
			if (start_parse + 65536 > aFilesSize) {
				real_len = aFilesSize - start_parse;
				int readed = aFiles.getByteBuffer(start_parse, parserBuffer, real_len + 2);
				if (readed <= real_len) {
					real_len = readed;
				}
			} else {
				real_len = aFiles.getByteBuffer(start_parse, parserBuffer, 65538) - 2;
			}

			x = 0;

			while (x < real_len) {
				// Records the byte offset of the character's first byte.
				allState.start_position = (start_parse + x);
				c = (char) (0xff & parserBuffer[x]);
				x++;

				switch (use_cpR0) {
				// For 1200 the following byte is the high byte (little-endian UTF-16); for 1201
				// the first byte is the high byte (big-endian).
				case 1200:
					c = (char)(((char)parserBuffer[x] << 8) | c);
					x++;
					break;
				case 1201:
					c = (char)((c << 8) | (0xff & parserBuffer[x]));
					x++;
					break;
				case 936:
					// Bytes below 0x80 pass unchanged, 0x80 becomes the euro sign U+20AC, and 0xFF
					// gives 0. A bad trail byte also gives 0, but it is still consumed.
					if (c < 0x80) {
					} else if (c == 0x80) {
						c = 0x20ac;
					} else if (c == 0xff) {
						c = 0;
					} else {
						char c2 = (char)(0xff & parserBuffer[x]);
						x++;
						if (c2 >= 0x40 && c2 <= 0xfe) {
							c = CP936.getChar(c, c2);
						} else {
							c = 0;
						}
					}
					break;
				case 949:
					if (c < 0x80) {
					} else if (c == 0x80) {
						c = 0;
					} else if (c == 0xff) {
						c = 0;
					} else {
						char c2 = (char)(0xff & parserBuffer[x]);
						x++;
						if (c2 >= 0x41 && c2 <= 0xfe) {
							c = CP949.getChar(c, c2);
						} else {
							c = 0;
						}
					}
					break;
				case 950:
					// Big-5
					if (c < 0x80) {
					} else if (c == 0x80) {
						c = 0;
					} else if (c == 0xff) {
						c = 0;
					} else {
						char c2 = (char)(0xff & parserBuffer[x]);
						x++;
						if (c2 >= 0x40 && c2 <= 0xfe) {
							c = CP950.getChar(c, c2);
						} else {
							c = 0;
						}
					}
					break;
				case 932:
					if (c < 0x80) {
					} else if (c == 0x80 || c >= 0xfd) {
						c = 0;
					} else if (c >= 0xa1 && c <= 0xdf) {
						// Bytes 0xA1 to 0xDF are single-byte katakana: adding 0xFEC0 maps 0xA1 to
						// U+FF61.
						c += 0xfec0;
					} else {
						char c2 = (char)(0xff & parserBuffer[x]);
						x++;
						if (c2 >= 0x40 && c2 <= 0xfc) {
							c = CP932.getChar(c, c2);
						} else {
							c = 0;
						}
					}
					break;
				case 65001:// UTF-8
					// Decodes 2- and 3-byte sequences. For example, E2 82 AC gives
					// ((0x02<<6)+0x02)<<6 plus 0x2C, which is 0x20AC. Longer lead bytes skip their
					// continuation bytes and yield '?'.
					if ((c & 0x80) != 0) {
						if ((c & 0x20) == 0) {
							c = (char)(((char)((c & 0x1f) << 6)) + (0x3f & (char)parserBuffer[x]));
							x++;
						} else if ((c & 0x10) == 0) {
							c = (char)((((char)((c & 0x1f) << 6) + (0x3f & (char)parserBuffer[x])) << 6) + (0x3f & (char)parserBuffer[x + 1]));
							x += 2;
						} else {
							if ((c & 0x08) == 0) {
								x += 3;
							} else if ((c & 0x04) == 0) {
								x += 4;
							} else if ((c & 0x02) == 0) {
								x += 5;
							}
							c = 0x3f;
						}
					}
					break;
				default:
					// Bytes 0x80 to 0xFF are looked up in data_cp at index c - 0x80.
					if (c >= 0x80) {
						c = data_cp[c - 0x80];
					}
					break;
				}

				// The mask zeroes U+E400 to U+E7FF and U+EC00 to U+EFFF; U+E000 is kept. A zero
				// then falls into the control-character branches below, which ignore it.
				if ((c & 0xf400) == 0xe400) c = 0; // drop characters from the private use area

				// Across all modes, tab becomes a space and other control characters such as CR
				// are ignored. Mode 1 joins single line breaks with a space and ends a paragraph
				// at two in a row. Mode 2 ends a paragraph when a line starts with space, no-break
				// space or tab. The default mode ends a paragraph at every line feed.
				switch (parseMode) {
				case 1:
					switch (allState.state_parser) {
					case 1:
						if (c < 0x20) {
							if (c == 0x0a) {
								if (par.length > 0) {
									newParagraph();
								} else {
									newEmptyTextParagraph();
								}
								allState.state_parser = 0;
							} else {
								if (c == 0x09) {
									doTextChar(' ', true);
									allState.state_parser = 0;
								}
							}
						} else {
							doTextChar(' ', true);
							doTextChar(c, true);
						  	allState.state_parser = 0;
						}
						break;
					case 0:
						if (c < 0x20) {
							if (c == 0x0a) {
								allState.state_parser = 1;
							} else {
								if (c == 0x09) {
									doTextChar(' ', true);
								}
							}
						} else {
							doTextChar(c, true);
						}
						break;
					}
					break;
				case 2:
					switch (allState.state_parser) {
					case 1:
						if ((c == ' ') || (c == 0xa0) || (c == 0x09)) {
							if (par.length > 0) {
								newParagraph();
							} else {
								newEmptyTextParagraph();
							}
							allState.state_parser = 0;
						} else {
							if (c >= 0x20) {
								doTextChar(' ', true);
								doTextChar(c, true);
							  	allState.state_parser = 0;
							}
						}
						break;
					case 0:
						if (c < 0x20) {
							if (c == 0x0a) {
								allState.state_parser = 1;
							} else {
								if (c == 0x09) {
									doTextChar(' ', true);
								}
							}
						} else {
							doTextChar(c, true);
						}
						break;
					}
					break;
				default:
					if (c < 0x20) {
						if (c == 0x0a) {
							if (par.length > 0) {
								newParagraph();
							} else {
								newEmptyTextParagraph();
							}
						} else {
							if (c == 0x09) {
								doTextChar(' ', true);
							}
						}
					} else {
						doTextChar(c, true);
					}
					break;
				}
			}
		}
		// Flushes whatever text remains after the last line feed.
		newParagraph();
	}
}
