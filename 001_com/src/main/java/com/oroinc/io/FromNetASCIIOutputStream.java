package com.oroinc.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/***
 * FromNetASCIIOutputStream will convert network ascii line endings
 * within a stream to an alternate format.  This depends on the
 * current line separator of the system.  When writing network ASCII
 * text to this stream, any CR LF line ending is converted to the
 * line separator of the system.
 * <p>
 * ***/

public final class FromNetASCIIOutputStream extends FilterOutputStream
{
  /***
   * Creates a FromNetASCIIOutputStream instance that wraps an
   * existing OutputStream.
   * <p>
   * @param output  The OutputStream to wrap.
   ***/
  public FromNetASCIIOutputStream(OutputStream output)
    { super(output); }

  /**
   * A carriage return is held back in __lastWasCR instead of being written, since only the next
   * byte shows whether it begins a CR LF pair.
   */
  private void __write(int ch) throws IOException
    {
    switch (ch)
      {
      case '\r':
        if (__lastWasCR)
          out.write('\r');
        __lastWasCR = true;
	break;
      case '\n':
	if (__lastWasCR)
	  {
          // CR LF becomes the separator bytes from FromNetASCIIInputStream; the held-back CR is
          // dropped, not written.
          out.write(FromNetASCIIInputStream._lineSeparatorBytes);
	  __lastWasCR = false;
	  break;
	  }
	__lastWasCR = false;
	// A bare LF passes through unchanged.
	out.write('\n');
	break;
      default:
	if (__lastWasCR)
	  {
	  // The held-back CR did not start a pair, so it is written ahead of the current byte to keep
	  // the order.
	  out.write('\r');
	  __lastWasCR = false;
	  }
	out.write(ch);
	break;
      }
    }

  /***
   * Writes a byte to the stream.  If there is a current conversion
   * in progress and the byte to write is a carriage return,
   * then no bytes will actually be written to the underlying stream
   * until either a subsequent character is written to the stream
   * or the stream is closed.
   * <p>
   * @param ch The byte to write.
   * @exception IOException If an error occurs while writing to the underlying
   *            stream.
   ***/
  public synchronized void write(int ch) throws IOException
    {
    // With no conversion the byte passes straight through and __lastWasCR is left untouched.
    if (FromNetASCIIInputStream._noConversionRequired)
      { out.write(ch); return; }

    __write(ch);
    }

  /***
   * Writes a byte array to the stream.  This method simply invokes
   * <code> write(b, 0, b.length) </code>.
   * <p>
   * @param b The byte array to write.
   * @exception IOException If an error occurs while writing to the underlying
   *            stream.
   ***/
  public synchronized void write(byte b[]) throws IOException
    { write(b, 0, b.length); }

  /***
   * Writes a number of bytes from a byte array to the stream starting
   * from a given offset.  If there is a current conversion in progress
   * and the last byte in the array is a carriage return, then no
   * bytes will actually be written to the underlying stream until
   * either a subsequent byte is written to the stream or the stream is
   * closed.  Essentially, this method must check every character in
   * the buffer or buffer segment to be written and convert any
   * instances of <p><code> \r\n </code></p> to
   * <p><code> &lt;separator&gt; </code></p> then write to the underlying stream.
   * All characters in the buffer are written, so the entire buffer
   * or buffer segment will eventually be written to the underlying
   * stream.
   * <p>
   * @param b The byte array to write.
   * @param offset The offset into the buffer at which to write bytes.
   * @param length The number of bytes to write.
   * @exception IOException If an error occurs while writing to the underlying
   *            stream.
   ***/
  public synchronized void write(byte b[], int offset, int length)
    throws IOException
    {
    if (FromNetASCIIInputStream._noConversionRequired)
      { out.write(b, offset, length); return; }

    // Bytes of 0x80 and above widen to negative ints, fall to the default case and are written by
    // their low eight bits, so they pass unchanged.
    while (length-- > 0)
      __write(b[offset++]);
    }

  /***
   * Closes the stream, writing any remaining buffered characters to the
   * underlying stream.
   * <p>
   * There is a last remaining case to be handled.  If the last character
   * written was a carriage return, it is still pending and has to be written.
   * <p>
   ***/
  public synchronized void close() throws IOException
    {
    if (FromNetASCIIInputStream._noConversionRequired)
      { super.close(); return; }

    // A CR written last is still held back; without this it would be lost on close.
    if (__lastWasCR)
      out.write('\r');

    super.close();
    }

  /***
   * This kept track of the ending character from the write() methods
   * so when the stream is closed, any ending character can be properly
   * flushed.
   ***/
  private boolean __lastWasCR = false;
}
