/*
 * Builds a Swing window that lists the given annotators by name, prefills the description with
 * those names, and gathers the host, the service name and the PEAR and documentation paths. Check
 * Name asks HTTPFunctionalities whether the name is taken and says so in a dialog. Create Web
 * Service calls upload, which validates the fields, posts the files and disposes the window on
 * success. createAndShowGUI must run before upload, because upload disposes the frame that
 * createAndShowGUI makes.
 */
package uk.ac.fenbelia.WorkflowToWebSerivce;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.ixnomex.workflowui.workflow.AEDescriptionController;

import uk.ac.fenbelia.RemoteNetworkFunctionalities.HTTPFunctionalities;

/**
 * The form that makes a web service of the workflow's annotators: it lists them, takes the
 * service's name, description, PEAR package and documentation file, checks the name on the
 * web-service host and uploads the files there. The host address is the setting
 * -Dwebservice.host (default the local stand-in host of stubs.services.LocalServices).
 */
public class CreateWebServiceForm {

	/**
	 * Read when each form is built, only to prefill the host field, which stays editable.
	 */
	public static final String HOST_PROPERTY = "webservice.host";
	public static final String DEFAULT_HOST = "http://127.0.0.1:8765/webservices";

	/**
	 * Held as given and read only in createAndShowGUI, so later changes to it don't show in an
	 * open window.
	 */
	private final Vector<AEDescriptionController> annotators;
	private final JTextField hostField = new JTextField(System.getProperty(HOST_PROPERTY, DEFAULT_HOST), 30);
	private final JTextField nameField = new JTextField(30);
	private final JTextArea descriptionArea = new JTextArea(4, 30);
	private final JTextField pearField = new JTextField(30);
	private final JTextField documentationField = new JTextField(30);
	/**
	 * Null until createAndShowGUI runs; dialogs and file choosers use it as their parent.
	 */
	private JFrame frame;

	public CreateWebServiceForm(Vector<AEDescriptionController> annotators) {
		this.annotators = annotators;
	}

	public void createAndShowGUI() {
		frame = new JFrame("Create Web Service");
		Vector<String> names = new Vector<String>();
		StringBuilder description = new StringBuilder();
		for (AEDescriptionController annotator : annotators) {
			names.add(annotator.getName());
			// The separator goes in only after the first name, so A, B and C give "A, B, C".
			description.append(description.length() == 0 ? "" : ", ").append(annotator.getName());
		}
		descriptionArea.setText(description.toString());
		// Zero rows with two columns lets the grid grow one row per label and field pair.
		JPanel fields = new JPanel(new GridLayout(0, 2));
		fields.add(new JLabel("Host"));
		fields.add(hostField);
		fields.add(new JLabel("Name of the web service"));
		fields.add(nameField);
		fields.add(new JLabel("PEAR file"));
		fields.add(fileField(pearField));
		fields.add(new JLabel("Documentation file"));
		fields.add(fileField(documentationField));
		JPanel top = new JPanel(new BorderLayout());
		top.add(fields, BorderLayout.NORTH);
		top.add(new JScrollPane(descriptionArea), BorderLayout.CENTER);
		JButton checkButton = new JButton("Check Name");
		checkButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Reads the fields at click time, so edits made after opening count.
				boolean exists = HTTPFunctionalities.checkIfWebServiceIsUploaded(hostField.getText(), nameField.getText());
				JOptionPane.showMessageDialog(frame, exists ? "A web service named " + nameField.getText() + " already exists." : "The name is available.");
			}
		});
		JButton uploadButton = new JButton("Create Web Service");
		uploadButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				upload();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(checkButton);
		buttons.add(uploadButton);
		frame.getContentPane().add(new JScrollPane(new JList(names)), BorderLayout.WEST);
		frame.getContentPane().add(top, BorderLayout.CENTER);
		frame.getContentPane().add(buttons, BorderLayout.SOUTH);
		// pack sizes the window from its contents' preferred sizes before it is shown.
		frame.pack();
		frame.setVisible(true);
	}

	/**
	 * Uploads the PEAR and documentation once the fields pass the checks; closes the form when
	 * the host took them.
	 */
	public boolean upload() {
		// Only host, name and description go to the checks; the two file paths reach
		// postWebService as typed.
		if (!new WebServiceFormControls().checkFieldsForServiceDeployment(hostField.getText(), nameField.getText(), descriptionArea.getText())) {
			return false;
		}
		// Argument order is host, PEAR path, documentation path, description, then name.
		boolean uploaded = new HTTPFunctionalities().postWebService(hostField.getText(), pearField.getText(), documentationField.getText(), descriptionArea.getText(), nameField.getText());
		if (uploaded) {
			// On failure the window stays open, so the fields can be corrected and sent again.
			frame.dispose();
		}
		return uploaded;
	}

	private JPanel fileField(final JTextField field) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(field, BorderLayout.CENTER);
		JButton browseButton = new JButton("Browse...");
		browseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
					// Cancelling leaves the field as it was; approving writes the chosen file's
					// absolute path.
					field.setText(chooser.getSelectedFile().getAbsolutePath());
				}
			}
		});
		panel.add(browseButton, BorderLayout.EAST);
		return panel;
	}
}
