package pic;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The ID3v2 tag of one file on the box (name and id as the box reports them) and the picture of
 * its APIC frame. setApicFrameBuf finds the APIC frame in the raw tag; mApicInfo.setBuf then
 * reads the picture bytes of that frame from the same raw tag.
 */
public class ID3v2Info {
	public String mFileName;
	public int mFileId;
	/** The raw tag, starting with the "ID3" header. */
	public byte[] mInfoBuf;
	public ApicInfo mApicInfo = new ApicInfo();

	public ID3v2Info() {
	}

	public ID3v2Info(String filename, int fileid, byte[] buf) {
		mFileName = filename;
		mFileId = fileid;
		mInfoBuf = buf;
		setApicFrameBuf(buf);
		mApicInfo.setBuf(buf);
	}

	/**
	 * Finds the APIC frame (PIC in ID3v2.2) of the tag in buf; without one, mApicInfo gets no
	 * picture.
	 */
	public void setApicFrameBuf(byte[] buf) {
		// Reset first, so a buffer with no tag never keeps the frame found in an earlier buffer.
		mApicInfo.mFrameOffset = -1;
		mApicInfo.mFrameSize = 0;
		if (buf == null || buf.length < 10 || buf[0] != 'I' || buf[1] != 'D' || buf[2] != '3')
			return;
		int ver = buf[3];
		// The tag ends 10 header bytes plus its synchsafe size after the start. Size bytes 00 00
		// 02 01 give 257, so end is 267, capped at buf.length for a cut-off tag.
		int end = Math.min(buf.length, 10 + synchsafe(buf, 6));
		int pos = 10;
		// Only v2.3 and v2.4 have the extended-header flag (0x40).
		if (ver > 2 && (buf[5] & 0x40) != 0 && pos + 4 <= end) {
			// extended header: v2.4 size counts itself, v2.3 size does not
			pos += (ver == 4) ? synchsafe(buf, pos) : int32(buf, pos) + 4;
		}
		int idLen = (ver == 2) ? 3 : 4;
		int headLen = (ver == 2) ? 6 : 10;
		String apicId = (ver == 2) ? "PIC" : "APIC";
		// A zero byte marks the padding after the last frame. pos >= 10 stops the walk if a huge
		// size has wrapped pos negative.
		while (pos >= 10 && pos + headLen <= end && buf[pos] != 0) {
			int size;
			if (ver == 2)
				size = (buf[pos + 3] & 0xff) << 16 | (buf[pos + 4] & 0xff) << 8 | (buf[pos + 5] & 0xff);
			else if (ver == 4)
				size = synchsafe(buf, pos + 4);
			else
				size = int32(buf, pos + 4);
			// Only a v2.3 size with its top bit set comes out negative; stopping keeps pos from
			// moving backwards.
			if (size < 0)
				break;
			if (apicId.equals(new String(buf, pos, idLen, StandardCharsets.ISO_8859_1))) {
				mApicInfo.mVersion = ver;
				mApicInfo.mFrameOffset = pos + headLen;
				// Capped so the frame never reaches past the tag end.
				mApicInfo.mFrameSize = Math.min(size, end - mApicInfo.mFrameOffset);
				return;
			}
			pos += headLen + size;
		}
	}

	private static int synchsafe(byte[] b, int off) {
		// Seven bits from each byte; the top bit of each is ignored.
		return (b[off] & 0x7f) << 21 | (b[off + 1] & 0x7f) << 14 | (b[off + 2] & 0x7f) << 7 | (b[off + 3] & 0x7f);
	}

	private static int int32(byte[] b, int off) {
		return (b[off] & 0xff) << 24 | (b[off + 1] & 0xff) << 16 | (b[off + 2] & 0xff) << 8 | (b[off + 3] & 0xff);
	}

	/**
	 * The APIC frame found by setApicFrameBuf: text encoding, MIME type (3-char image format in
	 * v2.2), picture type, description, then the picture bytes.
	 */
	public static class ApicInfo {
		int mVersion;
		int mFrameOffset = -1;
		int mFrameSize;
		public byte[] mPictureData;

		/**
		 * Reads the picture bytes of the frame from the raw tag; null when there is no frame or
		 * no bytes after its header fields.
		 */
		public void setBuf(byte[] buf) {
			mPictureData = null;
			// The frame must lie wholly inside buf, or no picture is read.
			if (buf == null || mFrameOffset < 0 || mFrameOffset + mFrameSize > buf.length)
				return;
			int p = mFrameOffset;
			int end = p + mFrameSize;
			if (p >= end)
				return;
			int enc = buf[p++];
			if (mVersion == 2) {
				// In v2.2 the image format is a fixed 3 chars with no terminator.
				p += 3;
			} else {
				while (p < end && buf[p] != 0)
					p++;
				p++;
			}
			p++; // picture type
			// Encodings 1 and 2 are UTF-16, so the description ends with two zero bytes, checked
			// in steps of two.
			if (enc == 1 || enc == 2) {
				while (p + 1 < end && (buf[p] != 0 || buf[p + 1] != 0))
					p += 2;
				p += 2;
			} else {
				while (p < end && buf[p] != 0)
					p++;
				p++;
			}
			// With a missing terminator, p runs to end or past it and no picture is kept.
			if (p < end)
				mPictureData = Arrays.copyOfRange(buf, p, end);
		}
	}
}
