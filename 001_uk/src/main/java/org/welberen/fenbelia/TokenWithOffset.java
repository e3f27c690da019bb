/*
 * Holds a token's text with its start offset; the end is derived from the text, so replacing the
 * text also moves the end.
 */
package org.welberen.fenbelia;

public class TokenWithOffset
{
  private String text;
  private int offset;
  public TokenWithOffset(String text, int start)
  {
    this.text = text;
    this.offset = start;
  }
  public String getText()
  {
    return text;
  }
  public void setText(String text)
  {
    this.text = text;
  }
  public int getStart()
  {
    return offset;
  }
  public void setStart(int offset)
  {
    this.offset = offset;
  }
  /**
   * Exclusive end: "cat" starting at 10 gives 13, and toString prints "cat 10-13".
   */
  public int getEnd()
  {
    return offset + text.length();
  }
  @Override
  public String toString()
  {
    return text + " " + offset + "-" + getEnd();
  }
}
