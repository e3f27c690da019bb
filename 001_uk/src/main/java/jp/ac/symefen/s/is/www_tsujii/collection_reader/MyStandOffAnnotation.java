package jp.ac.symefen.s.is.www_tsujii.collection_reader;

/**
 * One line of a stand-off file: <code>begin end type [name=value ...]</code>, separated by white
 * space.
 */
public class MyStandOffAnnotation {
	private int begin;
	private int end;
	private String type;

	public MyStandOffAnnotation(String soLine) {
		String[] fields = soLine.trim().split("\\s+");
		begin = Integer.parseInt(fields[0]);
		end = Integer.parseInt(fields[1]);
		type = fields[2];
	}

	public int getBegin() {
		return begin;
	}

	public int getEnd() {
		return end;
	}

	public String getType() {
		return type;
	}
}
