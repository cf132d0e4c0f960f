// Stand-in for the maker's service-message library: failure of a service-message exchange.
package oracle.svcmsg;

public class ServiceException extends Exception
{
}
