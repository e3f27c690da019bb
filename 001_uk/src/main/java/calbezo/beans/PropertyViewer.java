package calbezo.beans;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Shows the readable properties of a bean, one row of name and value each.
 */
public class PropertyViewer {

	private final Object bean;

	public PropertyViewer(Object bean) {
		this.bean = bean;
	}

	/**
	 * One read-only row per property of the bean's own class (those of its superclasses left out).
	 */
	public List<JComponent> getEditorComponents() {
		List<JComponent> components = new ArrayList<JComponent>();
		try {
			BeanInfo info = Introspector.getBeanInfo(bean.getClass(), bean.getClass().getSuperclass());
			for (PropertyDescriptor descriptor : info.getPropertyDescriptors()) {
				if (descriptor.getReadMethod() == null) {
					continue;
				}
				Object value;
				try {
					value = descriptor.getReadMethod().invoke(bean);
				} catch (Exception e) {
					value = e.getCause() != null ? e.getCause() : e;
				}
				JPanel row = new JPanel();
				row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
				row.setName(descriptor.getName());
				row.add(new JLabel(descriptor.getName() + ": "));
				JTextField field = new JTextField(String.valueOf(value), 12);
				field.setEditable(false);
				row.add(field);
				components.add(row);
			}
		} catch (IntrospectionException e) {
			e.printStackTrace();
		}
		return components;
	}
}
