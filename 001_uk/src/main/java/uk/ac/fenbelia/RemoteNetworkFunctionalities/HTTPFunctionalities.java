/*
 * Sends HTTP requests to a server that hosts web services: one method probes whether a named
 * service answers, and the other uploads a packaged component and its documentation as a multipart
 * form. The probe uses a plain URLConnection, while the upload uses the Commons HttpClient
 * multipart method and reports its outcome in Swing dialogs. Both catch every exception and report
 * success only through their boolean result.
 */
package uk.ac.fenbelia.RemoteNetworkFunctionalities;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.MultipartPostMethod;

import uk.ac.fenbelia.commons.GUIFunctionalities;

public class HTTPFunctionalities {

	String hostName;

	/**
	 * Returns true only if a form POST to hostname/webServiceName completes and its response
	 * stream opens; any exception yields false, including a malformed URL, a refused connection,
	 * or an HTTP error status that makes getInputStream throw. The response body is never read.
	 */
	public static boolean checkIfWebServiceIsUploaded(String hostname, String webServiceName) 
	{
		boolean isOK = false;
		try {
		    String text = "Hello Mr. John Smith !";
            String mode = "workflowExists";
        	// The body is URL-encoded form data; the mode value is a fixed plain word, so it is
        	// appended without encoding.
        	String data = "text=" + URLEncoder.encode(text, "UTF-8");
            data += "&mode=" + mode;
		    URL url = new URL(hostname+"/"+ webServiceName);
		    System.out.println("checking in :"+hostname+"/"+ webServiceName);
		    URLConnection conn = url.openConnection();
		    conn.setDoOutput(true);
		    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		    wr.write(data);
		    wr.flush();
		    wr.close();

		    // Opening the response stream waits for the server's reply, so this line decides
		    // success.
		    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
		    rd.close();
		    return true;
		} catch (Exception e) {
		}
		return false;			
	}
	
	/**
	 * Posts to hostName/LinkWithUCompare and returns true only when the status is 200.
	 */
	public boolean postWebService(String hostName, String pathToPearFile, String pathToDocumentationFile, String webServiceDescription, String nameOfTheWebService)
	{
		boolean uploaded = false;
		try 
		{
			MultipartPostMethod filePost = new MultipartPostMethod(hostName+"/LinkWithUCompare");
			filePost.addRequestHeader("Content-type", "multipart/form-data");
			File uimaFile = new File(pathToPearFile);
			filePost.addParameter("pearFile", uimaFile.getName(), uimaFile);
			File documentationFile = new File(pathToDocumentationFile);
			filePost.addParameter("webServiceDocumentation", documentationFile.getName(), documentationFile);
			filePost.addParameter("webServiceDescription", webServiceDescription);
			filePost.addParameter("mode", "postWebService");
			HttpClient client = new HttpClient();
			int status = client.executeMethod(filePost);
			if(status != 200)
			{
				//web service already exists (409 Conflict)
				if(status == 409)
				{
					// The link is the service's address, as checkIfWebServiceIsUploaded builds it.
					GUIFunctionalities.displayMessageWithLink("A web service already exists with the name : "+nameOfTheWebService, hostName + "/" + nameOfTheWebService, "visit existing web service");
				}
				else if(status == -2)
				{
					String existingServiceID = filePost.getResponseBodyAsString();
					// Keeps the text after the last "$$$", so "exists$$$/ws/42" gives "/ws/42";
					// with no marker, lastIndexOf gives -1 and the first two characters are
					// dropped.
					existingServiceID = existingServiceID.substring(existingServiceID.lastIndexOf("$$$")+3, existingServiceID.length() );
					System.out.println(existingServiceID );
					// The id is appended straight to hostName with no separator, so it must carry
					// its own leading slash to form a path.
					GUIFunctionalities.displayMessageWithLink("A workflow with the same components and the same parameter settings already exists", hostName + existingServiceID , "visit existing web service");
				}
				else
				{
					JOptionPane.showMessageDialog(new JFrame(), filePost.getStatusLine(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
			else
			{
				JOptionPane.showMessageDialog(new JFrame(), "Web Service was successfuly created", "", JOptionPane.INFORMATION_MESSAGE);
				uploaded = true;
			}
			filePost.releaseConnection();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			String errorMessage = e.getMessage();
			JOptionPane.showMessageDialog(new JFrame(), errorMessage, "Error", JOptionPane.ERROR_MESSAGE);
		}
		return uploaded;
	}

	
}
