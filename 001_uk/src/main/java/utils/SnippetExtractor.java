/*
 * Builds tab-separated training snippets from annotated text, one directory at a time, and writes
 * them to four output files whose names are args[2] with the suffixes selftrigs, selfedges,
 * selfevents and selfattrs appended, so args[2] works as a path prefix. For each directory, main
 * first reads the named-entity standoff file and then the event standoff file into one
 * id-to-Entity map, along with lists of triggers, edges and events. It then loads the raw text as
 * bytes and cuts every span out of that buffer by offset. Each trigger and edge line also gets up
 * to three tokens of context on the left and on the right. Event and attribute lines get the text
 * that covers the trigger and all of its arguments.
 */
package utils;

import io.FileAccessor;
import io.FileLister;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import standoff.Offset;
import standoff.StandOffElement;

public class SnippetExtractor {

	/**
	 * A typed text span with a score; entities from the named-entity file get confidence 0, while
	 * triggers carry the score parsed from the event file.
	 */
	public static class Entity{
		Offset offset;
		String type;
		double confidence;
		public Entity(Offset offset, String type, double confidence){
			this.offset = offset;
			this.type = type;
			this.confidence = confidence;
		}
		public Offset getOffset(){
			return offset;
		}
		public String getType(){
			return type;
		}
		public double getConfidence(){
			return confidence;
		}
	}
	
	/**
	 * Holds a trigger id and an argument id rather than objects; main resolves both through its
	 * entities map, so each must be an id read for the same directory.
	 */
	public static class Edge{
		String trigger;
		String argument;
		String type;
		double confidence;
		
		
		public Edge(String trigger, String argument, String type, double confidence){
			this.trigger = trigger;
			this.argument = argument;
			this.type = type;
			this.confidence = confidence;
		}		
		
		public String getTrigger(){
			return trigger;
		}		
		public String getArgument(){
			return argument;
		}		
		public String getType(){
			return type;
		}		
		public double getConfidence(){
			return confidence;
		}

	}
	/**
	 * Arguments maps each role key to the ids of the entities or triggers it names; attributes
	 * keeps the remaining keys with only their first value.
	 */
	public static class Event{
		String trigger;
		Map<String, List<String>> arguments; 
		Map<String, String> attributes;
		double confidence;
		
		public Event(String trigger, Map<String, List<String>> arguments, Map<String, String> attributes, double confidence){
			this.trigger = trigger;
			this.arguments = arguments;
			this.attributes = attributes;
			this.confidence = confidence;
		}
		
		public String getTrigger() {
			return trigger;
		}
		public void setTrigger(String trigger) {
			this.trigger = trigger;
		}
		public Map<String, List<String>> getArguments() {
			return arguments;
		}
		public void setArguments(Map<String, List<String>> arguments) {
			this.arguments = arguments;
		}
		public Map<String, String> getAttributes() {
			return attributes;
		}
		public double getConfidence() {
			return confidence;
		}
	}
	
	
	/**
	 * Collects the whole stream in 1000-byte chunks until read returns -1; a read of zero bytes
	 * just loops again. The stream is left open for the caller to close.
	 */
	public static byte[] readFromStream(InputStream entityStream) throws IOException{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		int bufferSize = 1000;
		byte[] buffer = new byte[bufferSize]; 
		int wasRead = 0;
		
		do {
		    wasRead = entityStream.read(buffer);
		    if (wasRead > 0) {
		        baos.write(buffer, 0, wasRead);
		    }
		} while (wasRead > -1);
		
		return baos.toByteArray(); 
	}
	
	/**
	 * Renames three type names and passes every other type through unchanged, e.g.
	 * "Anatomical_system" becomes "Organ_system"; every type written to the trigger, edge and
	 * event files goes through here.
	 */
	public static String getGeneral(String type){
		if(type.equals("Multi-tissue_structure"))
			return "Multi_tissue_structure";
		else if(type.equals("Anatomical_system"))
			return "Organ_system";
		else if(type.equals("Developing_anatomical_structure"))
			return "Developing_structure";
		else		
			return type;
	}

	public static void main(String[] args) throws IOException {
		if(args.length!=3){
			System.err.println("Usage:"+"java "+SnippetExtractor.class.getName()+" dir count out");
			System.exit(-1);
		}		
		// Directories whose number is above this count are skipped, while lower-numbered ones are
		// still processed.
		int max = Integer.parseInt(args[1]);
		BufferedWriter triggerWriter = FileAccessor.newWriter(args[2]+"selftrigs."+"txt.gz");
		BufferedWriter edgeWriter = FileAccessor.newWriter(args[2]+"selfedges."+"txt.gz");
		BufferedWriter eventWriter = FileAccessor.newWriter(args[2]+"selfevents."+"txt.gz");
		BufferedWriter attrWriter = FileAccessor.newWriter(args[2]+"selfattrs."+"txt.gz");
		try {
		for(File dir : FileLister.getDirs(args[0])){
			// The number is what remains of the directory name after removing "medline12n0", e.g.
			// "medline12n0042" gives 42; a name that leaves non-digits throws
			// NumberFormatException and stops the run.
			int ind = Integer.parseInt(dir.getName().replace("medline12n0", ""));
			if(ind>max)
				continue;
			BufferedReader neReader = FileAccessor.newReader(dir.getAbsolutePath()+File.separator+dir.getName()+".gene-ne-so.gz");
			// Shared lookup for both files' ids; edges and events only store ids, and the later
			// loops resolve them here.
			Map<String,Entity> entities = new TreeMap<String,Entity>();
			List<Entity> triggers = new Vector<Entity>();
			List<Edge> edges = new Vector<Edge>();
			List<Event> events = new Vector<Event>();
			for(String line = neReader.readLine();line!=null;line = neReader.readLine()){
				StandOffElement elem = new StandOffElement(null, line.trim());
				// Only the first value of each attribute is used; gene_prod entities are stored as
				// Protein and are written under that type.
				String type = elem.getAttributes().get("type").get(0);
				if(type.equals("gene_prod"))
					type = "Protein"; 
			
				Entity entity = new Entity(elem.getOffset(), type, 0D);
				entities.put(elem.getAttributes().get("id").get(0), entity);
			}
			neReader.close();
			BufferedReader eventReader = FileAccessor.newReader(dir.getAbsolutePath()+File.separator+dir.getName()+".event-so.gz");
			
			for(String line = eventReader.readLine(); line!=null; line = eventReader.readLine()){
				StandOffElement elem = new StandOffElement(null, line.trim());
				if(elem.getName().equals("Trigger")){
					Entity entity = new Entity(elem.getOffset(), elem.getAttributes().get("type").get(0), Double.parseDouble(elem.getAttributes().get("confidence").get(0)));
					// Triggers share the map with entity ids so edges and events can point at
					// either kind; a repeated id replaces the earlier entry.
					entities.put(elem.getAttributes().get("id").get(0), entity);
					triggers.add(entity);
				}
				else if(elem.getName().equals("Edge")){
					Edge edge = new Edge(elem.getAttributes().get("trigger").get(0), elem.getAttributes().get("argument").get(0), elem.getAttributes().get("type").get(0), Double.parseDouble(elem.getAttributes().get("confidence").get(0)));
					edges.add(edge);
				}
				else if(elem.getName().equals("Event")){ 
					Map<String, List<String>> arguments = new TreeMap<String, List<String>>();
					Map<String, String> attributes = new TreeMap<String, String>();
					
					for(Map.Entry<String, List<String>> argument : elem.getAttributes().entrySet()){
						// Keys trigger, confidence and id are bookkeeping. A key whose first value
						// matches an optional "a" followed by "trigger" or "entity" becomes an
						// argument (e.g. Theme=entity5), and any other key becomes an attribute
						// holding its first value.
						if(argument.getKey().equals("trigger")||argument.getKey().equals("confidence")||argument.getKey().equals("id"))
							continue;
						else if(argument.getValue().get(0).matches("a?(trigger|entity).*"))
							arguments.put(argument.getKey(), argument.getValue());
						else
							attributes.put(argument.getKey(), argument.getValue().get(0));
					}
										
					Event event = new Event(elem.getAttributes().get("trigger").get(0), arguments, attributes, Double.parseDouble(elem.getAttributes().get("confidence").get(0)));
					events.add(event);
				}
			}
			eventReader.close();
			InputStream txtStream = FileAccessor.newInputStream(dir.getAbsolutePath()+File.separator+dir.getName()+".txt");
			// Offsets index this byte array directly and slices are decoded with the platform
			// charset, so the standoff offsets must be byte offsets into the .txt file.
			byte[] buffer = readFromStream(txtStream);
			txtStream.close();
			String prev;
			String after;
			for(Entity trigger : triggers){
				int startOffset  = trigger.getOffset().getStartOffset();
				int endOffset = trigger.getOffset().getEndOffset();
				// The left context takes at most 100 bytes before the span, or everything from the
				// start of the text when the span begins earlier than byte 100.
				if(startOffset<100)
					prev = new String(buffer,0,startOffset);
				else
					prev = new String(buffer,startOffset-100,100);
				String[] prevLines = prev.trim().split("\n");
				prev = prevLines[prevLines.length-1];
				// Padding runs of punctuation with spaces makes them separate tokens, and the last
				// three are kept: "binding of IL-2" splits into binding, of, IL, -, 2 and keeps
				// "IL - 2".
				String[] prevWords = prev.replaceAll("([\\p{Punct}]+)", " $1 ").trim().split("\\s+");
				StringBuffer prevWindow = new StringBuffer();
				for(int i = Math.max(0, prevWords.length-3); i<prevWords.length; i++){
					prevWindow.append(prevWords[i]);
					prevWindow.append(" ");
				}
				prev = prevWindow.toString().trim();
				
				// The right context takes the rest of the text when fewer than 100 bytes follow
				// the span. It keeps only the first line and then the first three tokens.
				if(endOffset+100>=buffer.length)
					after = new String(buffer,endOffset,buffer.length-endOffset);
				else
					after = new String(buffer,endOffset,100);
				after = after.split("\n")[0];
				String[] afterWords = after.replaceAll("([\\p{Punct}]+)", " $1 ").trim().split("\\s+");
				StringBuffer afterWindow = new StringBuffer();
				for(int i = 0; i<Math.min(3, afterWords.length); i++){
					afterWindow.append(afterWords[i]);
					afterWindow.append(" ");
				}
				after = afterWindow.toString().trim();
				// Trigger line columns: general type, trigger text, confidence, left context,
				// right context.
				String triggerText = new String(buffer, trigger.getOffset().getStartOffset(), trigger.getOffset().getSize());
				triggerWriter.write(getGeneral(trigger.getType())+"\t"+triggerText+"\t"+trigger.getConfidence()+"\t"+prev+"\t"+after+"\n");
			}
			for(Edge edge : edges){
				// An id missing from entities gives null here, and the offset calls below then
				// throw.
				Entity trigger = entities.get(edge.getTrigger());
				Entity argument = entities.get(edge.getArgument());
				String triggerText = new String(buffer, trigger.getOffset().getStartOffset(), trigger.getOffset().getSize());
				String argumentText = new String(buffer, argument.getOffset().getStartOffset(), argument.getOffset().getSize());
				
				int startOffset = 0;
				int endOffset = 0;
				// The span runs from the start of whichever item Offset.compareTo orders first to
				// the end of the other, so the context windows surround both ends.
				if(trigger.getOffset().compareTo(argument.getOffset())<0){
					startOffset = trigger.getOffset().getStartOffset();
					endOffset = argument.getOffset().getEndOffset();
				}
				else{
					startOffset = argument.getOffset().getStartOffset();
					endOffset = trigger.getOffset().getEndOffset();				
				}
				if(startOffset<100)
					prev = new String(buffer,0,startOffset);
				else
					prev = new String(buffer,startOffset-100,100);
				String[] prevLines = prev.trim().split("\n");
				prev = prevLines[prevLines.length-1];
				String[] prevWords = prev.replaceAll("([\\p{Punct}]+)", " $1 ").trim().split("\\s+");
				StringBuffer prevWindow = new StringBuffer();
				for(int i = Math.max(0, prevWords.length-3); i<prevWords.length; i++){
					prevWindow.append(prevWords[i]);
					prevWindow.append(" ");
				}
				prev = prevWindow.toString().trim();
				
				if(endOffset+100>=buffer.length)
					after = new String(buffer,endOffset,buffer.length-endOffset);
				else
					after = new String(buffer,endOffset,100);
				after = after.split("\n")[0];
				String[] afterWords = after.replaceAll("([\\p{Punct}]+)", " $1 ").trim().split("\\s+");
				StringBuffer afterWindow = new StringBuffer();
				for(int i = 0; i<Math.min(3, afterWords.length); i++){
					afterWindow.append(afterWords[i]);
					afterWindow.append(" ");
				}
				after = afterWindow.toString().trim();
				String snippet;
				// Columns are written in text order, with the earlier item first, and the last
				// column records whether the trigger came first (LtoR) or the argument did (RtoL).
				// The snippet has its whitespace runs collapsed to single spaces.
				if(trigger.getOffset().compareTo(argument.getOffset())<0){
					snippet = new String(buffer, trigger.getOffset().getStartOffset(),argument.getOffset().getEndOffset()-trigger.getOffset().getStartOffset());
					snippet = snippet.trim().replaceAll("\\s+", " ");
					edgeWriter.write(getGeneral(trigger.getType())+"\t"+triggerText+"\t"+edge.getType()+"\t"+getGeneral(argument.getType())+"\t"+argumentText+"\t"+snippet+"\t"+edge.getConfidence()+"\t"+prev+"\t"+after+"\tLtoR");
				}
				else{
					snippet = new String(buffer, argument.getOffset().getStartOffset(),trigger.getOffset().getEndOffset()-argument.getOffset().getStartOffset());
					snippet = snippet.trim().replaceAll("\\s+", " ");
					edgeWriter.write(getGeneral(argument.getType())+"\t"+argumentText+"\t"+edge.getType()+"\t"+getGeneral(trigger.getType())+"\t"+triggerText+"\t"+snippet+"\t"+edge.getConfidence()+"\t"+prev+"\t"+after+"\tRtoL");				
				}
				// The newline is written separately so that both branches end the record the same
				// way.
				edgeWriter.write("\n");
			}
			for(Event event : events){
				/*  WRITING EVENTS WITH NO ATTRIBUTES */	
				
				Entity trigger = entities.get(event.getTrigger());
				
				// The snippet covers the smallest start and largest end over the trigger and every
				// argument, e.g. trigger 50–58 with arguments 40–45 and 70–80 gives bytes 40–80.
				int startOffset  = trigger.getOffset().getStartOffset();
				int endOffset = trigger.getOffset().getEndOffset();
				for(List<String> arguments : event.getArguments().values()){
					for(String argument : arguments){
						Offset argOffset = entities.get(argument).getOffset();
						startOffset = Math.min(startOffset, argOffset.getStartOffset());
						endOffset = Math.max(endOffset, argOffset.getEndOffset());
					}
				}
				String snippet = new String(buffer, startOffset,endOffset-startOffset);
				
				snippet = snippet.trim().replaceAll("\\s+", " ");
				
				// Event line columns: general trigger type, snippet, confidence; attributes are
				// ignored here.
				eventWriter.write(getGeneral(trigger.getType())+"\t"+snippet+"\t"+event.getConfidence()+"\n");
				
				
			}
			for(Event event : events){
				/*  WRITING EVENT ATTRIBUTES */ 
				
				Entity trigger = entities.get(event.getTrigger());
				
				// The same covering span is rebuilt so that each attribute line pairs with the
				// snippet of its event.
				int startOffset  = trigger.getOffset().getStartOffset();
				int endOffset = trigger.getOffset().getEndOffset();
				for(List<String> arguments : event.getArguments().values()){
					for(String argument : arguments){
						Offset argOffset = entities.get(argument).getOffset();
						startOffset = Math.min(startOffset, argOffset.getStartOffset());
						endOffset = Math.max(endOffset, argOffset.getEndOffset());
					}
				}
				String snippet = new String(buffer, startOffset,endOffset-startOffset);
				
				snippet = snippet.trim().replaceAll("\\s+", " ");
					
				StringBuffer sb = new StringBuffer();
				// Attributes are joined as key:value; in the TreeMap's key order, e.g.
				// "Negation:True;Speculation:False;"; an event without attributes writes an empty
				// first column.
				for(Map.Entry<String, String> attr : event.getAttributes().entrySet()){
					sb.append(attr.getKey()+":"+attr.getValue()+";");					
				}
				attrWriter.write(sb.toString()+"\t"+snippet+"\n");
			}
		}
		} finally {
		// The finally block closes all four writers even when a directory fails partway through.
		triggerWriter.close();
		edgeWriter.close();
		eventWriter.close();
		attrWriter.close();
		}
	}

}
