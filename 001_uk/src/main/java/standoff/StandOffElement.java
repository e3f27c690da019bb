/*
 * Represents one annotated span read from a tab-separated line holding start offset, end offset,
 * element name and optional space-separated key=value attributes. Parsing gathers each key's
 * values into a sorted map with one list per key, so repeated keys keep every value. When a Config
 * is given, it can shorten keys, replace the name with an attribute value, or remap entity names,
 * depending on the standOffId.
 */
package standoff;

import config.Config;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

public class StandOffElement
{
	private Offset offset;
	private String name;
	
	private Map<String, List<String> > attributes = null;
	private String standOffId = null;
	
	private Config config = null;
	
	/**
	 * Shares the source's Offset object and attribute lists but builds a new sorted map;
	 * standOffId is not copied, so it stays null.
	 */
	public StandOffElement(Config config, StandOffElement element)
	{
		this.config = config;
		
		this.offset = element.offset;
		this.name = element.name;
		this.attributes = new TreeMap<String, List<String>>(element.attributes);
	}
	
	public StandOffElement(Config config, Offset offset, String name, Map<String, List<String> > attributes)
	{
		this.config = config;
		
		this.offset = offset;
		this.name = name;
		this.attributes = attributes;
	}
	
	public StandOffElement(Config config, String line)
	{
		this.config = config;
		parseLine(line);
	}
	
	public StandOffElement(Config config, String line, String standOffId)
	{
		this.config = config;
		
		this.standOffId = standOffId;
		parseLine(line);
	}
	
	/**
	 * Lines with fewer than three tab fields leave name and offset null and attributes unset; a
	 * non-numeric offset prints an error and ends the process.
	 */
	void parseLine(String line)
	{
		// Rewrites base values that begin with a space so the later split on spaces keeps each
		// value as a single token.
		line = line.replaceAll("base=\" \" ", "base=\"_\" ");
		line = line.replaceAll("base=\" ", "base=\"=\" ");
		
		String[] elements = line.split("\t");
		if (elements.length < 3)
		{
			name = null;
			offset = null;
			return;
		}
		
		try {
			offset = new Offset(
				Integer.parseInt(elements[0]), 
				Integer.parseInt(elements[1]));
		} catch(NumberFormatException ne) {
			ne.printStackTrace();
			System.err.println("Cannot parse offset.");
			System.exit(-1);
		}
		
		String attribute = null;
		int index;
		// Attributes follow the name after a space in the third field; otherwise they come from an
		// optional fourth field.
		if ((index = elements[2].indexOf(' ')) != -1)
		{
			attribute = elements[2].substring(index + 1);
			elements[2] = elements[2].substring(0, index);
		}
		else if (elements.length > 3)
			attribute = elements[3];
		
		attributes = new TreeMap<String, List<String> >();
		if (attribute != null)
		{
			String[] attrs = attribute.split(" +");
			String attr = "";
			for (int i = 0; i < attrs.length; ++i)
			{
				if (attrs[i].matches("\\s+"))
					continue;
				
				attr += (attr.length() == 0 ? "" : " ") + attrs[i];
				// a quoted value split across tokens: keep collecting until the closing quote
				if (attr.indexOf('"') != -1)
				{
					// Example: the tokens a="x and y" join into a="x y", which has two quotes and
					// yields key a with value x y.
					if (attr.indexOf('"') == attr.lastIndexOf('"'))
						continue;
				}
				
				int split = attr.indexOf('=');
				assert (split > 0);
				
				String key = attr.substring(0, split);
				// For Stanford dependency layers, keys are cut at the first underscore, so keys
				// that differ only after it merge into one list.
				if (config != null && config.isStanfordDependency(standOffId))
					key = key.split("_")[0];
				
				String value = attr.substring(split + 1); 
				
				if (value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"')
					value = value.substring(1, value.length() - 1);

				if (!attributes.containsKey(key))
					attributes.put(key, new Vector<String>());

				attributes.get(key).add(value);
				attr = "";
			}
		}
		
		name = elements[2];
		// When the name is listed among the general entities, it becomes the first value of the
		// first configured key that is present in the attributes.
		if (config != null && config.getGeneralEntities().containsKey(name))
		{
			for (String key : config.getGeneralEntities().get(name))
			{
				if (attributes.containsKey(key) && attributes.get(key).size() > 0)
				{
					name = attributes.get(key).get(0);
					break;
				}
			}
		}
		
		//check whether we need to convert the given NER types to a new set
		if (config != null && config.getGivenEntityMap().containsKey(name) && "NER".equals(standOffId))
			name = config.getGivenEntityMap().get(name);
	}
	
	public Offset getOffset()
	{
		return offset;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public Map<String, List<String> > getAttributes()
	{
		return attributes;
	}
}
