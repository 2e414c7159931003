package download;

import java.io.IOException;

import connection.DownloadConnection;

/** Opens the connection of a download to a URL. */
public interface ConnectionFactory {
	DownloadConnection openConnectionTo(String url) throws IOException;
}
