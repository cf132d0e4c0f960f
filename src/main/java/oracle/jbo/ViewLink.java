package oracle.jbo;

/**
 * A link between a master (source) and a detail (destination) view object.
 */
public interface ViewLink extends ComponentObject
{
  String getName();

  String getFullName();

  String getDefName();

  String getDefFullName();

  ViewObject getSource();

  ViewObject getDestination();

  void remove();
}
