/*
 * Puts a template archive into the templates directory. Unless the file option is set, the
 * context's location is read as a URL and downloaded over HTTP into a temporary zip, sending a
 * username and password only when a username is given. With the file option, the location is used
 * directly as a local path. Either way the archive must exist, and it is then unzipped into the
 * templates directory. Every failure is rethrown as CommandExecutionFailedException, with a
 * message naming the kind of error.
 */
package com.velrerix.tcruntime.instance.internal.gettemplate;

import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.UsageException;
import com.velrerix.tcruntime.instance.internal.util.DirectoryUtils;
import com.velrerix.tcruntime.instance.internal.util.HttpDownloader;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;
import com.velrerix.tcruntime.instance.internal.util.Unzip;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.cli.CommandLine;
import org.apache.http.HttpException;
import org.apache.http.client.ClientProtocolException;

final class GetTemplateCommandExecutor implements CommandExecutor<GetTemplateContext> {

	private final IndentingPrintStream out;

	GetTemplateCommandExecutor(final IndentingPrintStream out) {
		this.out = out;
	}

	@Override
	public File execute(final GetTemplateContext context) throws CommandExecutionFailedException {
		try {
			String username = null;
			String password = null;

			// The temporary zip is created before the branch, so it already exists on disk when
			// the download starts; deleteOnExit removes it when the JVM exits.
			File archive = File.createTempFile("tcruntime-admin-get-template-", ".zip");
			archive.deleteOnExit();
			File templatesDir = DirectoryUtils.getTemplatesDirectory();
			if (!context.hasFileOption()) {
				// Without a username, both credentials stay null and are passed to the downloader
				// that way, so no password prompt appears.
				if (context.hasUsername()) {
					username = context.getUsername();
					password = getPassword(context);
				}
				String template = context.getTemplateLocation();
				URL templateURL = new URL(template);
				out.println("Downloading archive: " + templateURL);
				HttpDownloader downloader = new HttpDownloader(templateURL);
				downloader.get(archive, username, password);
				out.println("Successfully downloaded to " + archive.getCanonicalPath());
			} else {
				archive = new File(context.getTemplateLocation());
			}
			// This check matters mainly for the file option. A missing local path throws
			// FileNotFoundException, which the IOException handler turns into "IO Exception
			// Occurred: File: … not found".
			if (!archive.exists()) {
				throw new FileNotFoundException("File: " + archive.getCanonicalPath() + " not found");
			}
			out.println("Extracting archive to " + templatesDir.getCanonicalPath());
			Unzip unzip = new Unzip(archive.getCanonicalPath());
			unzip.unzip(templatesDir, false);
			out.println("Successfully extracted archive to templates directory");
		} catch (UnknownHostException e) {
			throw new CommandExecutionFailedException("Unknown Host Exception Occurred: " + e.getMessage());
        } catch (ClientProtocolException e) {
            throw new CommandExecutionFailedException("Client Protocol Exception Occurred: " + e.getMessage());
        } catch (SSLHandshakeException e) {
            throw new CommandExecutionFailedException("SSL Certificate Validation Failed: " + e.getMessage());
        } catch (HttpException e) {
            throw new CommandExecutionFailedException("HTTP Exception Occurred: " + e.getMessage());
        } catch (IOException e) {
            throw new CommandExecutionFailedException("IO Exception Occurred: " + e.getMessage());
        } catch (URISyntaxException e) {
            throw new CommandExecutionFailedException("Invalid URL Syntax: " + e.getMessage());
        } catch (Exception e) {
            throw new CommandExecutionFailedException(e.getMessage());
		}
		return null;
	}
	/**
	 * A password given in the context is used as is; only when it is absent is the user prompted
	 * on standard output.
	 */
	private String getPassword( GetTemplateContext context) throws IOException {
		if (context.hasPassword()) {
			return context.getPassword();
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));	
		System.out.print("Please enter password:");
		// Reads from the console without echoing the typed password; without a console (piped
		// input, a script) the password is read as a line of input.
		if (System.console() == null) {
			// readLine returns null if input ends before a full line, and that null is returned as
			// the password.
			return in.readLine();
		}
		return String.valueOf(System.console().readPassword());
	}

	/**
	 * Exactly one positional argument is accepted as the location; zero, or two or more, raise a
	 * UsageException.
	 */
	private String getTemplateLocation(final CommandLine commandLine) throws UsageException {
		final String[] args = commandLine.getArgs();
		
		if (args.length != 1) {
			throw new UsageException();
		}
		
		return args[0];
	}
}
