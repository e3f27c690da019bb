package org.welberen.fenbelia.eventmine;

/**
 * An event trigger read from the predictors' result file: its span and its event type.
 */
public class Trigger
{
  private final int begin;
  private final int end;
  private final String eventType;

  public Trigger(int begin, int end, String eventType)
  {
    this.begin = begin;
    this.end = end;
    this.eventType = eventType;
  }

  public int getBegin()
  {
    return begin;
  }

  public int getEnd()
  {
    return end;
  }

  public String getEventType()
  {
    return eventType;
  }
}
