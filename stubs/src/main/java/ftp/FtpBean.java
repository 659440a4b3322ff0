/*
 * Stand-in for the FTP kit that Table uploads with (not served): hands on to commons-net's FTPClient
 * (binary, passive mode, port 21; an empty login is anonymous).
 */
package ftp;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class FtpBean {

	private final FTPClient client = new FTPClient();
	private int timeout;

	public void setSocketTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void ftpConnect(String host, String user, String password) throws IOException, FtpException {
		client.setConnectTimeout(timeout);
		client.setDefaultTimeout(timeout);
		client.connect(host);
		if (!FTPReply.isPositiveCompletion(client.getReplyCode()))
			throw new FtpException(client.getReplyString());
		if (user == null || user.length() == 0) {
			user = "anonymous";
			password = "anonymous@";
		}
		if (!client.login(user, password))
			throw new FtpException(client.getReplyString());
		client.setFileType(FTP.BINARY_FILE_TYPE);
		client.enterLocalPassiveMode();
	}

	public void putBinaryFile(String local, String remote) throws IOException, FtpException {
		try (InputStream in = new FileInputStream(local)) {
			if (!client.storeFile(remote, in))
				throw new FtpException(client.getReplyString());
		}
	}

	public void close() throws IOException, FtpException {
		if (client.isConnected()) {
			client.logout();
			client.disconnect();
		}
	}
}
