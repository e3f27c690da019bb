package treebank.hpsg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * One feature of a typed feature structure: its type (the feature name, e.g. SYNSEM) and its
 * value (the type of the value structure, an atom, a list, or a reference to a shared
 * structure). A structure shared under tag n has its referred variable set to n.
 */
public class Feature implements Serializable, Comparable<Feature> {

	private static final long serialVersionUID = 1L;

	/** A feature name. Equal names give equal types. */
	public static class FeatureType implements Serializable, Comparable<FeatureType> {
		private static final long serialVersionUID = 1L;
		private final String name;
		private String tooltipText;

		public FeatureType(String name) {
			this.name = name;
		}

		public void setTooltipText(String tooltipText) {
			this.tooltipText = tooltipText;
		}

		public String getTooltipText() {
			return tooltipText;
		}

		public int compareTo(FeatureType o) {
			return String.valueOf(name).compareTo(String.valueOf(o.name));
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof FeatureType && String.valueOf(((FeatureType) o).name).equals(String.valueOf(name));
		}

		@Override
		public int hashCode() {
			return String.valueOf(name).hashCode();
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/** A value: the type of a structure, or an atom. */
	public static class FeatureValue implements Serializable {
		private static final long serialVersionUID = 1L;
		private final String value;
		private String tooltipText;

		public FeatureValue(String value) {
			this.value = value;
		}

		public void setTooltipText(String tooltipText) {
			this.tooltipText = tooltipText;
		}

		public String getTooltipText() {
			return tooltipText;
		}

		@Override
		public boolean equals(Object o) {
			return o != null && o.getClass() == getClass() && String.valueOf(((FeatureValue) o).value).equals(String.valueOf(value));
		}

		@Override
		public int hashCode() {
			return String.valueOf(value).hashCode();
		}

		@Override
		public String toString() {
			return value;
		}
	}

	/** A list value, such as the elements of a COMPS list. */
	public static class FeatureValueCollection extends FeatureValue implements Iterable<FeatureValue> {
		private static final long serialVersionUID = 1L;
		private final List<FeatureValue> values = new ArrayList<FeatureValue>();

		public FeatureValueCollection(String value) {
			super(value);
		}

		public void add(FeatureValue value) {
			values.add(value);
		}

		public int size() {
			return values.size();
		}

		public Iterator<FeatureValue> iterator() {
			return values.iterator();
		}

		@Override
		public String toString() {
			return values.toString();
		}
	}

	/** A value that stands for one shared structure; equal only to itself. */
	public static class SharedFeatureValue extends FeatureValue {
		private static final long serialVersionUID = 1L;

		public SharedFeatureValue(String value) {
			super(value);
		}

		@Override
		public boolean equals(Object o) {
			return this == o;
		}

		@Override
		public int hashCode() {
			return System.identityHashCode(this);
		}
	}

	/** A value that refers to another node (a shared structure, a node of another tree). */
	public static class ReferenceFeatureValue extends FeatureValue {
		private static final long serialVersionUID = 1L;
		protected Object referenceValue;

		public ReferenceFeatureValue(String value, Object referenceValue) {
			super(value);
			this.referenceValue = referenceValue;
		}

		public Object getReferenceValue() {
			return referenceValue;
		}
	}

	/** A reference of a given kind, set once the referred node is known. */
	public static class DefaultReferenceFeatureValue<V, R> extends ReferenceFeatureValue {
		private static final long serialVersionUID = 1L;

		public DefaultReferenceFeatureValue(String value, R referenceValue) {
			super(value, referenceValue);
		}

		@SuppressWarnings("unchecked")
		@Override
		public R getReferenceValue() {
			return (R) referenceValue;
		}

		public void setReferenceValue(R referenceValue) {
			this.referenceValue = referenceValue;
		}
	}

	/** A tag [n] of structure sharing, referring to the node that holds the shared structure. */
	public static class HPSGVariableValue<R> extends ReferenceFeatureValue {
		private static final long serialVersionUID = 1L;
		private final int variable;

		public HPSGVariableValue(R referenceValue, int variable) {
			super("[" + variable + "]", referenceValue);
			this.variable = variable;
		}

		public int getVariable() {
			return variable;
		}
	}

	public static final FeatureType nullType = new FeatureType("");
	public static final FeatureValue nullValue = new FeatureValue("");
	public static final Feature nullFeature = new Feature(nullType, nullValue);

	private static final Map<String, FeatureType> types = new HashMap<String, FeatureType>();

	private final FeatureType type;
	private FeatureValue value;
	private int referredVariable = Integer.MIN_VALUE;

	public Feature(FeatureType type, FeatureValue value) {
		this.type = type;
		this.value = value;
	}

	/** The one type of that name. */
	public static synchronized FeatureType getType(String name) {
		FeatureType type = types.get(name);
		if (type == null) {
			type = new FeatureType(name);
			types.put(name, type);
		}
		return type;
	}

	public static FeatureValue getValue(String value) {
		return new FeatureValue(value);
	}

	public FeatureType getType() {
		return type;
	}

	public FeatureValue getValue() {
		return value;
	}

	/**
	 * The value, or for a reference to a node of a feature, the value that the reference leads to.
	 */
	public FeatureValue getNonReferringValue() {
		FeatureValue v = value;
		for (int hops = 0; v instanceof ReferenceFeatureValue && hops < 100; hops++) {
			Object ref = ((ReferenceFeatureValue) v).getReferenceValue();
			if (!(ref instanceof DefaultMutableTreeNode)
					|| !(((DefaultMutableTreeNode) ref).getUserObject() instanceof Feature)) {
				break;
			}
			v = ((Feature) ((DefaultMutableTreeNode) ref).getUserObject()).getValue();
		}
		return v;
	}

	/** The tag under which this feature's structure is shared, or -1. */
	public int getReferredVariable() {
		return referredVariable;
	}

	public void setReferredVariable(int referredVariable) {
		this.referredVariable = referredVariable;
	}

	public void replaceValue(FeatureValue value) {
		this.value = value;
	}

	public int compareTo(Feature o) {
		int c = type.compareTo(o.type);
		return c != 0 ? c : String.valueOf(value).compareTo(String.valueOf(o.value));
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Feature)) return false;
		Feature f = (Feature) o;
		return type.equals(f.type) && (value == null ? f.value == null : value.equals(f.value));
	}

	@Override
	public int hashCode() {
		return type.hashCode() * 31 + (value == null ? 0 : value.hashCode());
	}

	@Override
	public String toString() {
		String v = referredVariable >= 0 ? "[" + referredVariable + "]" + value : String.valueOf(value);
		return type == nullType ? v : type + ":" + v;
	}
}
