package calbezo.data;

import java.util.Properties;

/**
 * An object that can say what it is by a set of properties; DataBaseIO stores such objects in a
 * directory named after their properties.
 */
public interface PropertiesIdentification {

	Properties getIdentificationProperties();
}
