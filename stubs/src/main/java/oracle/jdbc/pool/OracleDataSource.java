/*
 * Stand-in for the Oracle DataSource (an Oracle server can't be had here): takes the thin URL
 * (jdbc:oracle:thin:@host:port/service or @host:port:sid) and connects to an H2 TCP server at that
 * host, port and database name, in MODE=Oracle.
 */
package oracle.jdbc.pool;

import com.zentevo.stubs.H2DataSource;

import java.sql.SQLException;

public class OracleDataSource extends H2DataSource {

	private String url;

	public OracleDataSource() throws SQLException {
		super("Oracle");
	}

	public void setURL(String url) {
		this.url = url;
	}

	protected String getLocation() {
		String[] parts = url.substring(url.indexOf('@') + 1).split("[:/]");
		return parts[0] + ":" + parts[1] + "/" + parts[2];
	}
}
