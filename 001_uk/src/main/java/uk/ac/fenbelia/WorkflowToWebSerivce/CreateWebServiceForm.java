package uk.ac.fenbelia.WorkflowToWebSerivce;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;

import org.ixnomex.workflowui.workflow.AEDescriptionController;

/**
 * The form that makes a web service of the workflow's annotators. Stand-in: it lists the
 * annotators that would be deployed; the upload to the web-service host is not wired yet.
 */
public class CreateWebServiceForm {

	private final Vector<AEDescriptionController> annotators;

	public CreateWebServiceForm(Vector<AEDescriptionController> annotators) {
		this.annotators = annotators;
	}

	public void createAndShowGUI() {
		JFrame frame = new JFrame("Create Web Service");
		Vector<String> names = new Vector<String>();
		for (AEDescriptionController annotator : annotators) {
			names.add(annotator.getName());
		}
		frame.getContentPane().add(new JScrollPane(new JList(names)), BorderLayout.CENTER);
		frame.pack();
		frame.setVisible(true);
	}
}
