package com.brametix.core.job.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Downloads a URL to a file and reports the bytes read to a progress monitor (in KB, when the
 * length is known). The file is written to a temporary file next to it and moved into place once
 * complete, so a failed or cancelled download leaves no partial file.
 */
public class DownloadHelperWithProgress {

	private static final int BUFFER_SIZE = 8192;
	private static final int TIMEOUT_MILLIS = 30000;

	private final String taskName;

	public DownloadHelperWithProgress(String taskName) {
		this.taskName = taskName;
	}

	/**
	 * Downloads url into target.
	 *
	 * @throws IOException on a network or file error or an HTTP status other than 2xx
	 * @throws OperationCanceledException when the monitor is cancelled
	 */
	public void download(URL url, File target, IProgressMonitor monitor) throws IOException {
		URLConnection connection = url.openConnection();
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		if(connection instanceof HttpURLConnection) {
			int status = ((HttpURLConnection) connection).getResponseCode();
			if(status < 200 || status >= 300) {
				throw new IOException("HTTP " + status + " for " + url);
			}
		}
		long length = connection.getContentLengthLong();
		int totalKb = length > 0 ? (int) Math.max(1, length / 1024) : IProgressMonitor.UNKNOWN;
		SubMonitor progress = SubMonitor.convert(monitor, taskName, totalKb);

		File dir = target.getAbsoluteFile().getParentFile();
		if(dir != null) {
			Files.createDirectories(dir.toPath());
		}
		File temp = File.createTempFile(target.getName(), ".part", dir);
		try {
			try(InputStream in = connection.getInputStream(); OutputStream out = Files.newOutputStream(temp.toPath())) {
				byte[] buffer = new byte[BUFFER_SIZE];
				long read = 0;
				int reportedKb = 0;
				int n;
				while((n = in.read(buffer)) != -1) {
					if(progress.isCanceled()) {
						throw new OperationCanceledException();
					}
					out.write(buffer, 0, n);
					read += n;
					int kb = (int) (read / 1024);
					if(totalKb != IProgressMonitor.UNKNOWN && kb > reportedKb) {
						progress.worked(Math.min(kb, totalKb) - reportedKb);
						reportedKb = Math.min(kb, totalKb);
					}
				}
			}
			Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			Files.deleteIfExists(temp.toPath());
			progress.done();
		}
	}
}
