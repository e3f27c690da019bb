/*
 * Validates Swing form input before remote-server operations. Each method checks its fields in a
 * fixed order, shows an error dialog for the first empty one and returns false, or returns true
 * when none is empty. Only the exact empty string fails, so a value of spaces passes, and a null
 * argument throws NullPointerException from equals. The methods differ only in which fields they
 * require.
 */
package uk.ac.fenbelia.WorkflowToWebSerivce;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class WebServiceFormControls {

	/**
	 * Requires username, password and hostname in that order; if both username and password are
	 * empty, only the username dialog appears.
	 */
	public boolean checkRemoteServerLoginFields(String usernameStr, String passwordStr,
			String hostnameStr) 
		{
			boolean remoteServerLoginFieldsAreOK = true;
			if(usernameStr.equals(""))
			{
				JOptionPane.showMessageDialog(new JFrame(), "Please enter a username", "Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if(passwordStr.equals(""))
			{
				JOptionPane.showMessageDialog(new JFrame(), "Please enter a password", "Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if(hostnameStr.equals(""))
			{
				JOptionPane.showMessageDialog(new JFrame(), "Please enter a hostname", "Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			return remoteServerLoginFieldsAreOK;
		}

	/**
	 * Unlike the login check, this one does not require a password, but it does require the remote
	 * path to the framework.
	 */
	public boolean checkServerConfigurationFile(String usernameStr,
			String hostnameStr, String pathToFrameworkStr) {
		boolean confirationIsCorrect = true;
		if(usernameStr.equals(""))
		{
			JOptionPane.showMessageDialog(new JFrame(), "Please enter a username", "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if(hostnameStr.equals(""))
		{
			JOptionPane.showMessageDialog(new JFrame(), "Please enter a hostname", "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if(pathToFrameworkStr.equals(""))
		{
			JOptionPane.showMessageDialog(new JFrame(), "Please enter a path to the framework in the remote server", "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return confirationIsCorrect;
	}

	/**
	 * Requires all five fields: the login fields, the framework path, and the service name.
	 */
	public boolean checkWebServiceNameAvailabilityFields(String usernameStr,
			String passwordStr, String hostnameStr, String pathToFrameworkStr,
			String nameForTheWebService) {
		boolean formCorrect = true;
		if(usernameStr.equals(""))
		{
			JOptionPane.showMessageDialog(new JFrame(), "Please enter a username", "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if(passwordStr.equals(""))
		{
			JOptionPane.showMessageDialog(new JFrame(), "Please enter a password", "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if(hostnameStr.equals(""))
		{
			JOptionPane.showMessageDialog(new JFrame(), "Please enter a hostname", "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if(pathToFrameworkStr.equals(""))
		{
			JOptionPane.showMessageDialog(new JFrame(), "Please enter a path to the framework in the remote server", "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if(nameForTheWebService.equals(""))
		{
			// Only emptiness is checked here; the uniqueness the message asks for is not verified
			// by this method.
			JOptionPane.showMessageDialog(new JFrame(), "Please enter a name for the web service \n and ensure that this name is unique in the remote server", "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return formCorrect;
	}

	/**
	 * Hostname is checked before the service name, so at most one dialog is shown.
	 */
	public boolean checkFieldsForServiceDeployment(String hostnameStr,
			String nameForTheWebService, String annotationsForTheWebServiceStr) {
		boolean formCorrect = true;
		if(hostnameStr.equals(""))
		{
			JOptionPane.showMessageDialog(new JFrame(), "Please enter a hostname", "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if(nameForTheWebService.equals(""))
		{
			JOptionPane.showMessageDialog(new JFrame(), "Please enter a name for the web service", "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return formCorrect;
	}

}
