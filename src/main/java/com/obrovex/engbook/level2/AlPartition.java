/*
 * Stores a book's paragraphs and maps character and source positions to them. In simple mode,
 * every paragraph sits in one list and lookups use binary search over start offsets. Otherwise,
 * paragraphs also go into per-partition par0 lists. These are loaded on demand through
 * format.loadPartition and given global numbers through start_par. init must supply the format
 * before any partition is loaded.
 */
package com.obrovex.engbook.level2;

import com.obrovex.engbook.forpublic.AlIntHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class AlPartition {

	public boolean simple = true;

	private AlFormat format = null;
	private final ArrayList<AlOneParagraph> paragraphs = new ArrayList<>(512);
	public ArrayList<AlOnePartition> part = null;
	private HashMap<String,Integer>  nameIndex = null;

	public int size = 0;
	public int loadedParCount = 0;
	public int activePartition = 0;
	public int lastPart4Par = -1;
	public int lastnPar4Par = -1;

	AlPartition() {	}

	/**
	 * In simple mode there is no range check. Otherwise, the main list is tried first, then each
	 * complete partition from index 1, and paragraph 0 is returned when nothing matches.
	 */
	public AlOneParagraph getPar(AlIntHolder n) {
		if (simple) {
			return paragraphs.get(n.value);
		} else {
			if (n.value >= 0 && n.value < paragraphs.size()) return paragraphs.get(n.value);
			for (int i = 1; i < part.size(); i++) {
				AlOnePartition p = part.get(i);
				if (p.complete && n.value >= p.start_par && n.value < p.start_par + p.par0.size()) {
					return p.par0.get(n.value - p.start_par);
				}
			}
			return paragraphs.get(0);
		}
	}

	public int getParCount() {
		if (simple) {
			return paragraphs.size();
		} else {
			// loadedParCount grows only in loadPartitionAt.
			return loadedParCount;
		}
	}

	public void clearAll() {
		paragraphs.clear();
		if (part != null) {
			part.clear();
		}
		if (nameIndex != null) {
			nameIndex.clear();
		}
	}

	public void addPartition(String name, int start_size, int size, int startPar, int parCount, boolean auto) {
	}

	public void init(AlFormat format) {
		this.format = format;
	}

	public void addRealParagraph(AlOneParagraph r) {
		// The paragraph is tagged with the partition active at the time it is added.
		r.partNum = activePartition;
		if (simple) {
			paragraphs.add(r);
		} else {
			part.get(r.partNum).par0.add(r);
		}
	}

	public void removeCover() {
		if (simple) {
			if (size > 0 && paragraphs.size() >= 2) {
				// A three-character first paragraph with '*' in the middle counts as a cover. In
				// simple mode it is removed and three zero characters are appended to the next
				// paragraph, which now starts at 0, so that paragraph keeps its end offset.
				if (paragraphs.get(0).length == 3 && paragraphs.get(0).ptext[1] == '*') { // cover
					paragraphs.get(1).start = 0;
					char[] c = new char[paragraphs.get(1).length + 3];
					System.arraycopy(paragraphs.get(1).ptext, 0, c, 0, paragraphs.get(1).length);
					paragraphs.get(1).ptext = c;
					paragraphs.get(1).ptext[paragraphs.get(1).length++] = 0x00;
					paragraphs.get(1).ptext[paragraphs.get(1).length++] = 0x00;
					paragraphs.get(1).ptext[paragraphs.get(1).length++] = 0x00;

					paragraphs.remove(0);
				}
			}
		} else {
			if (size > 0 && paragraphs.size() > 0) {
				if (paragraphs.get(0).length == 3 && paragraphs.get(0).ptext[1] == '*') { // cover
					paragraphs.get(0).ptext[0] = 0x00;
					paragraphs.get(0).ptext[1] = 0x00;
					paragraphs.get(0).ptext[2] = 0x00;
				}
			}
		}
	}

	/**
	 * Binary search on positionS finds the first paragraph starting at or after m_position. The
	 * previous paragraph wins if its positionE passes the target. For example, with positionS 0,
	 * 100, 200 and positionE 190 on the second paragraph, a target of 150 returns the second
	 * paragraph's start.
	 */
	public int findParagraphPositionBySourcePos(int m_position) {
		int n1, low, high, cur;

		low = 0;
		high = getParCount();

		for (;;) {
			cur = (high + low) >> 1;
			n1 = cur;

			if (paragraphs.get(n1).positionS >= m_position) {
				if (n1 == 0) {
					return paragraphs.get(n1).start;
				} else {
					if (paragraphs.get(n1 - 1).positionS < m_position) {
						if (paragraphs.get(n1 - 1).positionE > m_position) {
							return paragraphs.get(n1 - 1).start;
						}
						return paragraphs.get(n1).start;
					}
				}
				if (n1 == high) return paragraphs.get(n1).start;
				high = n1;
			} else {
				if (n1 == low) return paragraphs.get(n1).start;
				low = n1;
			}
		}
	}

	/**
	 * m_start is clamped to 0..size-1. The search then stops at the paragraph where start <=
	 * m_start < start+length.
	 */
	public int findParagraphByPos(int m_start) {
		int n1;
		if (simple) {
			int low = 0;
			int high = paragraphs.size();

			if (m_start >= size) {
				m_start = size - 1;
			}
			if (m_start < 0) {
				m_start = 0;
			}

			for (;;) {
				n1 = ((low + high)) >> 1;

				if (paragraphs.get(n1).start > m_start) {
					high = n1;
				} else if (paragraphs.get(n1).start + paragraphs.get(n1).length > m_start) {
					return n1;
				} else {
					low = n1;
				}
			}
		} else {
			return 0;
		}
	}

	final int findPartitionByPos(int pos) {
		for (int i = 0; i < part.size(); i++) {
			if (pos >= part.get(i).start_size && pos < part.get(i).start_size + part.get(i).length) return (i);
		}
		// -3 means that no partition covers pos.
		return -3;
	}

	final int findPartitionByName(String name) {
		Integer x = nameIndex.get(name);
		if (x != null) return x;

		for (int i = 0; i < part.size(); i++) {
			if (name.contentEquals(part.get(i).fileName)) return (i);
		}
		return (-2);
	}

	/**
	 * Loads every incomplete partition from the 64 KiB-aligned block holding the named partition's
	 * start, up to that start. For example, a start of 0x2A000 begins at 0x20000. Returns true if
	 * anything was loaded.
	 */
	final boolean loadPartitionByName(String name) {
		if (simple) return false;

		int p1 = findPartitionByName(name);
		if (p1 < 0) return false;

		int p = part.get(p1).start_size;
		p1 = findPartitionByPos(p & 0xffff0000);
		int c = part.size();
		int sp = part.get(p1).start_size;
		int res = 0;

		for (int i = p1; i < c; i++) {
			if (!part.get(i).complete) {
				loadPartitionAt(i, true);
				res = -1;
			}
			sp += part.get(i).length;
			if (sp > p) break;
		}
		return (res != 0);
	}

	private void fitLastParagraph() {
		int size = part.get(activePartition).par0.size();
		int l1 = part.get(activePartition).length;

		if (size == 0) return;
		AlOneParagraph r = part.get(activePartition).par0.get(size - 1);

		// l1 becomes the gap between the partition end and the last paragraph's end. For example,
		// with length 500, a relative start of 400 and length 90, the gap is 10, so 10 spaces are
		// padded. An overrun trims the paragraph, but never below length 1.
		l1 = l1 - ((r.start - part.get(activePartition).start_size) + r.length);
		if (l1 == 0) return;
		if (l1 > 0) {
			char[] c = new char[r.length + l1];
			System.arraycopy(r.ptext, 0, c, 0, r.length);
			r.ptext = c;
			for (int i = 0; i < l1; i++) r.ptext[r.length + i] = ' ';
			r.length += l1;
			return;
		}
		l1 = Math.abs(l1);
		if (r.length > l1) {
			r.length -= l1;
		} else {
			r.length = 1;
		}
	}

	public boolean cashPrevBuffer(int pos) {
		if (simple) return false;

		// Begins one block before pos, aligned down to 64 KiB: 0x25000 gives 0x10000.
		int start = pos - 65536;
		if (start < 0) start = 0;
		start = start & 0xffff0000;

		int p1 = findPartitionByPos(start);
		int c = part.size();
		int sp = part.get(p1).start_size;

		int res = 0;
		for (int i = p1; i < c; i++) {
			if (!part.get(i).complete) {
				loadPartitionAt(i, true);
				res = -1;
			}
			sp += part.get(i).length;
			if (sp > pos) break;
		}
		return (res != 0);
	}

	final void loadPartitionAt(int p1, boolean forward) {
		// Partition 0, out-of-range indexes and complete partitions are left alone.
		if (p1 <= 0 || p1 >= part.size() || (part.get(p1).complete)) return;
		lastPart4Par = -1;
		activePartition = p1;

		int tsize = size;
		// size holds the partition's start during loading and is restored afterwards.
		size = part.get(activePartition).start_size;

		int x = activePartition;

		format.loadPartition(x);

		fitLastParagraph();
		loadedParCount += part.get(activePartition).par0.size();
		size = tsize;
		part.get(activePartition).complete = true;
		part.get(p1).start_par = 0;
		// Numbering continues after the nearest complete partition before this one, or after the
		// main list if that partition is partition 0. When forward is set, later complete
		// partitions shift by the new count.
		for (p1 -= 1; p1 >= 0; p1--) {
			if (part.get(p1).complete) {
				if (p1 == 0) {
					part.get(x).start_par = paragraphs.size();
				} else {
					part.get(x).start_par = part.get(p1).start_par + part.get(p1).par0.size();
				}
				break;
			}
		}
		if (forward) {
			for (p1 = x + 1; p1 < part.size(); p1++) {
				if (part.get(p1).complete) {
					part.get(p1).start_par += part.get(x).par0.size();
				}
			}
		}
	}

	/**
	 * Walks the last paragraph backward from its end, skipping zeros. It stops at a 1, 2, line
	 * feed or 0x0e, or at a space once other text has been seen, and never goes below res. Index 0
	 * is never examined.
	 */
	public int fixLastPosition(int res) {
		int p = paragraphs.size() - 1;
		if (paragraphs.get(p).start < res) {
			int p1 = paragraphs.get(p).length - 1;
			boolean fl = false;
			while (p1 > 0) {
				switch (paragraphs.get(p).ptext[p1]) {
				case 0:
					p1--;
					break;
				case 1:
				case 2:
				case '\n':
				case 0x0e:

					return Math.min(res, paragraphs.get(p).start + p1);

				case ' ':
					if (fl) {
						return Math.min(res, paragraphs.get(p).start + p1);
					}
					p1--;
					break;
				default:
					fl = true;
					p1--;
					break;

				}
			}
			return paragraphs.get(p).start;
		} else {
			return res;
		}
	}
}
