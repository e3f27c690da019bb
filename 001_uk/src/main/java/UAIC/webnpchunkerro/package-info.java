/**
 * Sets the default XML namespace for the JAXB bindings in this package.
 */
@XmlSchema(namespace = "http://webNpChunkerRo.uaic/")
package uaic.webnpchunkerro;

import javax.xml.bind.annotation.XmlSchema;
