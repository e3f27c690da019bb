package uk.ac.fenbelia.WorkflowToWebSerivce;

import java.util.Vector;

import org.ixnomex.workflowui.workflow.AEDescriptionController;

/**
 * Walks a workflow's components.
 */
public class WorkflowControls {

	/**
	 * The primitive analysis engines among the given components and, recursively, inside their
	 * aggregates, in workflow order.
	 */
	public Vector<AEDescriptionController> getListOfAnnotators(Vector<AEDescriptionController> components) {
		Vector<AEDescriptionController> annotators = new Vector<AEDescriptionController>();
		if (components == null) {
			return annotators;
		}
		for (AEDescriptionController component : components) {
			if (component.isAggregate()) {
				annotators.addAll(getListOfAnnotators(component.getAggregates()));
			} else if (!component.isCasConsumer() && !component.isCollectionReader()) {
				annotators.add(component);
			}
		}
		return annotators;
	}
}
