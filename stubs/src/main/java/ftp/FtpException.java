/* Stand-in for the FTP kit that Table uploads with (not served): the FTP server refused a command. */
package ftp;

public class FtpException extends Exception {

	public FtpException(String message) {
		super(message);
	}
}
