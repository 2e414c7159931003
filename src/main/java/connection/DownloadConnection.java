package connection;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/** One connection of a download: request headers, GET, response code, headers and body. */
public interface DownloadConnection {
	void setHeader(String name, String value);

	void connect2() throws IOException;

	/** Makes the request a GET; false when the connection is not HTTP. */
	boolean configureGet() throws IOException;

	String getHeaderField2(String name);

	InputStream openInputStream2() throws IOException;

	void closeStream();

	Map getHeaderFields2();

	int getResponseCode2() throws IOException;

	Map getRequestProperties2();
}
