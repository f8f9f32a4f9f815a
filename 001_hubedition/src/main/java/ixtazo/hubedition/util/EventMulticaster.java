/*
 * Gathers listeners in insertion order, keeping duplicates; getListeners returns the live list, so
 * callers see later additions and can change it.
 */
package ixtazo.hubedition.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventListener;

public class EventMulticaster implements EventListener
{
  protected ArrayList _listeners = new ArrayList();

  public void addListener(EventListener listener)
  {
    _listeners.add(listener);
  }

  public boolean hasListeners()
  {
    return _listeners.size() != 0;
  }

  public Collection getListeners()
  {
    return _listeners;
  }
}
