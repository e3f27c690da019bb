package org.ixnomex.comparable.gui;

import d.D;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import org.apache.uima.cas.CASRuntimeException;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.cas.TOP;
import org.ixnomex.shared.FeatureTrace;

/**
 * Table model with one row per annotation and one column per flattened feature path; the columns
 * grow while rows are built.
 */
public class AnnotationTableModel extends DefaultTableModel {
    
    /**
     * Holds the display class of each column, indexed by column position, in the order
     * addColumn(Object, Class, boolean) was called.
     */
    private ArrayList<Class> columnClasses = new ArrayList<Class>(); 
    
    protected AnnotationTableModel() {
	super();
    }

    /**
     * Hook for a leading feature column; currently adds none.
     *
     */
    private void addFeatureColumn() {
    }

    @Override
    public boolean isCellEditable(int row, int column) {
	return D.d;
    }

    /**
     * The index of the column in which feature traces are stored.
     * 
     */
    private int featureTraceColumn = -1;

    /**
     * Annotations that the pool cannot resolve to a UIMA object get no row. Each row's vector may
     * be shorter than the final column count. DefaultTableModel pads rows, so a row has null in
     * any column it did not fill.
     */
    public AnnotationTableModel(List<AnnotationFeatureStructure> annotations, AnnotationPool<AnnotationComparator.TypeIdkey> annotationPool) {
	addFeatureColumn();
	for (AnnotationFeatureStructure annotation : annotations) {
	    TOP uimaAnnotation = annotationPool.getUimaAnnotation(annotation);
	    if (uimaAnnotation == null)
		continue;
	    Type type = uimaAnnotation.getType();
	    List<Feature> features = type.getFeatures();
	    Vector vector = new Vector();
	    {// Just checking if there is a trace:
		FeatureTrace featureTrace = annotationPool.getFeatureTrace(uimaAnnotation);
		System.out.println("featureTrace = " + featureTrace + " " + Thread.currentThread().getStackTrace()[1]);
		if (featureTrace != null) {
		    // The trace column is created on the first traced annotation only, so its index stays
		    // fixed for all later rows.
		    if (featureTraceColumn == -1) {
			featureTraceColumn = addColumn("Trace Feature", FeatureTrace.class);
		    }
		    if (vector.size() <= featureTraceColumn + 1) {
			vector.setSize(featureTraceColumn + 1);
		    }
		    vector.set(featureTraceColumn, featureTrace);
		}
	    }
	    
	    AnnotationFeatureStructure annotationFeatureStructure = annotationPool.getAnnotationFeatureStructure(uimaAnnotation);
	    ArrayList<AnnotationFeatureStructure> links = null;
	    if (annotationFeatureStructure != null) {
		links = annotationFeatureStructure.getLinks();
	    }
	    for (Feature feature : features) {
		for (Feature feat : features) {
		    String featureName = "";
		    addFeatureValues(uimaAnnotation, vector, feature, featureName, annotationPool, links);
		}
	    }
	    if (D.d) {
		System.out.println("vector = " + vector + " " + Thread.currentThread().getStackTrace()[1]);
	    }
	    // Keeps annotationFeatureStructures in step with the model rows, so
	    // getAnnotationFeatureStructure(row) takes a model row index.
	    addRow(vector, annotation); // annotation not uimaAnnotation.
	}
    }

    /**
     * Returns true if the {@link Feature} has both a setter and a getter in the {@link FeatureStructure}.
     * 
     * @param feature
     * @param featureValue2
     * @return
     * 
     */
    public static boolean hasSetterAndGetter(Feature feature, FeatureStructure featureValue2) {
	// Expects a non-empty short name, since substring(0,1) needs at least one character.
	String shortName = feature.getShortName();
	String firstChar = shortName.substring(0,1);
	if (D.d) {
	    System.out.println("feature.getShortName() = " + shortName + " " + Thread.currentThread().getStackTrace()[1]);
	}
	try {
	    // Bean-style accessor names, e.g. short name "begin" gives getBegin and setBegin.
	    String getterName = "get" + firstChar.toUpperCase() + shortName.substring(1);
	    String setterName = "set" + firstChar.toUpperCase() + shortName.substring(1);
	    if (D.d) {
		System.out.println("getterName = " + getterName + " " + Thread.currentThread().getStackTrace()[1]);
	    }
	    if (D.d) {
		System.out.println("Arrays.deepToString().featureValue2.getClass().getDeclaredMethods() = " + Arrays.deepToString(featureValue2.getClass().getDeclaredMethods()) + " " + Thread.currentThread().getStackTrace()[1]);
	    }
	    Method getter = featureValue2.getClass().getMethod(getterName);
	    Class getterReturnType = getter.getReturnType();
	    if (D.d) {
		System.out.println("getter = " + getter + " " + Thread.currentThread().getStackTrace()[1]);
	    }
	    // The setter must accept exactly the getter's return type, or the feature counts as
	    // lacking a setter.
	    featureValue2.getClass().getMethod(setterName, getterReturnType);
	} catch (SecurityException e) {
	    // A SecurityException is only printed and the method still returns true.
	    e.printStackTrace();
	} catch (NoSuchMethodException e) {
	    return false;
	}
	return true;
    }

    /**
     * Builds the column name for one level, then skips any feature without a matching
     * getter/setter pair, and with it everything nested under it. An empty prefix gives just the
     * feature name. Otherwise the name is appended after a space, e.g. "T:head" plus "U:begin"
     * gives "T:head U:begin".
     */
    private void addFeatureValues(FeatureStructure featureValue, Vector vector, Feature feature, String featureName, AnnotationPool annotationPool, List<AnnotationFeatureStructure> links) {
	Type range = feature.getRange();
	if (featureName.equals(""))
	    featureName = feature.getName();
	else
	    featureName += FEATURE_NAME_SEPARATOR + feature.getName();
	if (!hasSetterAndGetter(feature, featureValue))
	    return;
	addFeatureValues(featureValue, vector, feature, featureName, range, annotationPool, links);
    }

    /**
     * A recursive method for copying values from the features of the annotation and its linked features to the table row.
     * The recursion is manifested in featureName, which is extended recursively, i.e. if a feature refers to a feature
     * structure. featureName can also store an extended name if a feature refers to an array; in this case an index will
     * be appended, e.g. "[0]", "[1]" and "[2]".
     * 
     * @param owner The feature structure which contains the feature feature.
     * @param vector The row under construction.
     * @param feature The new feature on the current recursion level.
     */
    private void addFeatureValues(FeatureStructure owner, Vector vector, Feature feature, String featureName, Type range, AnnotationPool annotationPool, List<AnnotationFeatureStructure> links) {
	Class featureClass = null;
	Object value = null;
	if (D.d) {
	    System.out.println("range = " + range + " " + Thread.currentThread().getStackTrace()[1]);
	}
	if (D.d) {
	    System.out.println("range.isArray() = " + range.isArray() + " " + Thread.currentThread().getStackTrace()[1]);
	}
	if (D.d) {
	    System.out.println("featureValue2.getClass() = " + owner.getClass() + " " + Thread.currentThread().getStackTrace()[1]);
	}
	// Only the eight short names below produce a cell. Any other primitive range leaves
	// featureClass null and adds nothing.
	if (range.isPrimitive()) {
	    try {
		if (range.getShortName().equals("String")) {
		    featureClass = String.class;
		    value = owner.getStringValue(feature);
		} else if (range.getShortName().equals("Integer")) {
		    featureClass = Integer.class;
		    value = owner.getIntValue(feature);
		} else if (range.getShortName().equals("Float")) {
		    featureClass = Float.class;
		    value = owner.getFloatValue(feature);
		} else if (range.getShortName().equals("Double")) {
		    featureClass = Double.class;
		    value = owner.getDoubleValue(feature);
		} else if (range.getShortName().equals("Short")) {
		    featureClass = Short.class;
		    value = owner.getShortValue(feature);
		} else if (range.getShortName().equals("Long")) {
		    featureClass = Long.class;
		    value = owner.getLongValue(feature);
		} else if (range.getShortName().equals("Boolean")) {
		    featureClass = Boolean.class;
		    value = owner.getBooleanValue(feature);
		} else if (range.getShortName().equals("Byte")) {
		    featureClass = Byte.class;
		    value = owner.getByteValue(feature);
		}
	    } catch (CASRuntimeException e) {
		/*
		 * feature is null for array elements, whose own type
		 * can be primitive as well.
		 */
		if (feature == null) {
		    value = owner;
		}
	    }
	    if (featureClass != null) {
		addRow(vector, featureName, featureClass, value);
	    }
	} else if (range.isArray()) {
	    // Every array element gets its own column, with "[i]" appended to the name. For example,
	    // the third element of "T:tokens" goes to "T:tokens[2]".
	    try {
		// A null feature means the owner is itself the array, as for an element of an FSArray.
		Object array = feature == null ? owner : owner.getFeatureValue(feature);
		if (array == null)
		    return; // Let's skip empty features.
		Class arrayClass = array.getClass();
		Method getMethod = arrayClass.getMethod("get", int.class);
		Method sizeMethod = arrayClass.getMethod("size");
		// Any reflection or CAS error below is printed, and the elements after the failing one are
		// dropped from the row.
		for (int i = 0; i < (Integer)sizeMethod.invoke(array); i++) {
		    Object featureStructure = getMethod.invoke(array, i);
		    if (arrayClass.equals(FSArray.class)) {
			FSArray fsArray = (FSArray) array;
			FeatureStructure fs = fsArray.get(i);
			// Null FSArray entries produce no column. Non-null ones recurse with a null feature
			// and the element's own type.
			if (fs != null) {
			    Type type = fs.getType();
			    addFeatureValues((FeatureStructure) featureStructure, vector, null, featureName + "[" + i + "]", type, annotationPool, links);
			    if (D.d) {
				System.out.println("featureName = " + featureName + " " + Thread.currentThread().getStackTrace()[1]);
			    }
			}
		    } else {
			// Elements of other array kinds go straight into a cell, typed by their runtime class.
			if (featureStructure != null) {
			    addRow(vector, featureName + "[" + i + "]", featureStructure.getClass(), featureStructure);
			}
		    }
		}
	    } catch (SecurityException e) {
		e.printStackTrace();
	    } catch (NoSuchMethodException e) {
		e.printStackTrace();
	    } catch (CASRuntimeException e) {
		e.printStackTrace();
	    } catch (IllegalArgumentException e) {
		e.printStackTrace();
	    } catch (IllegalAccessException e) {
		e.printStackTrace();
	    } catch (InvocationTargetException e) {
		e.printStackTrace();
	    }
	}
	else {
	    FeatureStructure featureValue;
	    // A null feature means the owner is itself the value, as for an FSArray element.
	    if (feature == null) {
		featureValue = owner;
	    } else {
		featureValue = owner.getFeatureValue(feature);
	    }
	    if (featureValue != null) {
		AnnotationFeatureStructure afs = annotationPool.getAnnotationFeatureStructure(featureValue);
		if (links != null && afs != null) {
		    if (D.d) {
			System.out.println("links = " + links + " " + Thread.currentThread().getStackTrace()[1]);
		    }
		    // A value that is one of the row's links is shown as a single cell holding its
		    // AnnotationFeatureStructure, not expanded into its features.
		    if (links.contains(afs)) {
			if (D.d) {
			    System.out.println("afs = " + afs + " " + Thread.currentThread().getStackTrace()[1]);
			}
			addRow(vector, featureName, AnnotationFeatureStructure.class, afs);
			return;
		    }
		}
		// The nested features reuse the current name as their prefix, so columns name the full
		// path.
		List<Feature> features = featureValue.getType().getFeatures();
		for (Feature feat : features) {
		    addFeatureValues(featureValue, vector, feat, featureName, annotationPool, links);
		}
	    } else {
		if (D.d) {
		    System.out.println("featureName = " + featureName + " " + Thread.currentThread().getStackTrace()[1]);
		}
	    }
	}
    }
    
    /**
     * Finds or creates the column for featureName, then widens the row so the index exists. For
     * example, column 4 on a row of size 2 grows the row to size 5, with nulls in between.
     */
    private void addRow(Vector vector, String featureName, Class featureClass, Object value) {
	int findColumn = findColumn(featureName);
	if (findColumn == -1) { // No such column yet, so add a new one.
	    findColumn = addColumn(featureName, featureClass);
	}
	if (vector.size() <= findColumn) {
	    vector.setSize(findColumn + 1);
	}
	vector.setElementAt(value, findColumn);
    }
    
    @Override
    public Class<?> getColumnClass(int columnIndex) {
	try {
	    // Columns without a recorded class fall back to DefaultTableModel's default.
	    return columnClasses.get(columnIndex);
	} catch (IndexOutOfBoundsException aioobe) {
	    return super.getColumnClass(columnIndex);
	}
    }
    
    /**
     * Adds a column with name <code>columnName</code> and the {@link Class} <code>columnClass</code>.
     * 
     * @param columnName The name of the new column.
     * @param columnClass The {@link Class} of this column for displaying objects of this type.
     * @return The index of the new column.
     * 
     * @see #addColumn(Object, Class, boolean)
     */
    public int addColumn(Object columnName, Class columnClass) {
	return addColumn(columnName, columnClass, false);
    }
    
    private Vector<Object> identifiers = new Vector<Object>();

    /**
     * Adds a column with name <code>columnName</code> and the {@link Class} <code>columnClass</code>.
     * If <code>cache</code> is <code>true</code>, the <code>columnName</code> is only cached.
     * 
     * @param cache If <code>true</code>, <code>columnName</code> is only cached until
     *    {@link #registerCachedIdentifiers()} is called.
     * @param columnName The name of the new column.
     * @param columnClass The {@link Class} of this column for displaying objects of this type.
     * @return The index of the new column.
     */
    public int addColumn(Object columnName, Class columnClass, boolean cache) {
	// The class is recorded in both modes, so columnClasses can run ahead of the registered
	// columns while names are cached.
	columnClasses.add(columnClass);
	if (cache) {
	    // Only cached; no table event is fired.
	    identifiers.add(columnName);
	} else {
	    addColumn(columnName);
	}
	// This is computed from registered columns only, so in cache mode it gives the last registered
	// column's index, not the cached one's.
	return super.getColumnCount() - 1;
    }
    
    /**
     * Register all cached identifiers added through {@link #addColumn(Object, Class, boolean)}.
     * 
     * @return The number of columns registered before the cached ones.
     * 
     * @see #addColumn(Object, Class, boolean)
     */
    public int registerCachedIdentifiers() {
	// Prepends the registered identifiers to the cached ones and applies them all at once. For
	// example, 3 registered plus 2 cached give 5 columns, and the method returns 3.
	Vector<Object> columnIdentifiers = this.columnIdentifiers;
	int size = columnIdentifiers.size();
	identifiers.addAll(0, columnIdentifiers);
	super.setColumnIdentifiers(new Vector<Object>(identifiers));
	identifiers.clear();
	return size;
    }
    
    /**
     * Looks up column indices through a cache that is filled here and in {@link #getColumnName(int)}.
     */
    @Override
    public int findColumn(String columnName) {
	Integer index = columnNameToIndexMap.get(columnName);
	if (index != null) {
	    return index;
	}
	// Only hits are cached. A miss returns -1 and is looked up again later, because the column may
	// be added in between.
	int columnIndex = super.findColumn(columnName);
	if (columnIndex != -1) {
	    columnNameToIndexMap.put(columnName, columnIndex);
	}
	return columnIndex;
    }

    private ArrayList<AnnotationFeatureStructure> annotationFeatureStructures = new ArrayList<AnnotationFeatureStructure>();
    
    /**
     * Returns the model row of the structure, or -1 if it has no row.
     */
    public int indexOf(AnnotationFeatureStructure o) {
	return annotationFeatureStructures.indexOf(o);
    }
    
    public void addRow(Vector rowData, AnnotationFeatureStructure annotationFeatureStructure) {
	super.addRow(rowData);
	annotationFeatureStructures.add(annotationFeatureStructure);
    }

    public AnnotationFeatureStructure getAnnotationFeatureStructure(int row) {
	return annotationFeatureStructures.get(row);
    }
    
    public static final String FEATURE_NAME_SEPARATOR = " ";
    /**
     * Matches the separator when a column name is split back into its path parts.
     */
    public static final String FEATURE_NAME_SEPARATOR_REGEX = "\\s";
    private HashMap<String, Integer> columnNameToIndexMap = new HashMap<String, Integer>();
    
    /**
     * @param column index.
     * @return the name of the column. The name is also recorded for {@link #findColumn(String)}.
     */
    @Override
    public String getColumnName(int column) {
	String columnName = super.getColumnName(column);
	if (columnName != null) {
	    columnNameToIndexMap.put(columnName, column);
	}
	return columnName;
    }
}
