/*
 * Holds an inclusive byte range with a derived length, plus a source offset. Each setter
 * recomputes length as |end - start| + 1, so setting start 5 and then end 9 gives length 5.
 */
package tuba.tools.block;

import java.io.Serializable;

public abstract class Block implements Serializable, Encodable {

	private long end;
	private long length;
	private long start;
	private long sourceOffset;

	public void reset() {
		end = 0;
		length = 0;
		start = 0;
	}

	public Block() {
		reset();
	}

	public Block(final long s, final long e, final long sourceOffset) {
		setStart(s);
		setEnd(e);
		setSourceOffset(sourceOffset);
		length = e - s + 1;
	}

	public long getLength() {
		return length;
	}

	public void setEnd(final long e) {
		end = e;
		length = Math.abs(end - start) + 1;
	}

	public long getEnd() {
		return end;
	}

	public void setStart(final long s) {
		start = s;
		length = Math.abs(end - start) + 1;
	}

	public long getStart() {
		return start;
	}

	public void setSourceOffset(final long so) {
		sourceOffset = so;
	}

	public long getSourceOffset() {
		return sourceOffset;
	}

}
