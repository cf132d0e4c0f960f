/*
 * Fixed set of ShowPath actions as singleton instances compared by reference. Each instance gets
 * an ordinal 0 to 3 in declaration order from a shared static counter.
 */
package oracle.jbo.server.util;

final class ShowPathAction
{

	private ShowPathAction(String id)
	{
		this.id = id;
		ord = upperBound++;
	}

	public String toString()
	{
		return id;
	}

	private final String id;
	/**
	 * Declared before the constants so its initializer runs before they are built; USAGE gets ord
	 * 0 and REMOVE gets 3.
	 */
	private static int upperBound = 0;
	public final int ord;
	public static final ShowPathAction USAGE = new ShowPathAction("usage");
	public static final ShowPathAction SHOW = new ShowPathAction("show");
	public static final ShowPathAction CHECK = new ShowPathAction("check");
	public static final ShowPathAction REMOVE = new ShowPathAction("remove");

}
