package oracle.jbo.common;

import java.io.Serializable;

/**
 * Definition of an accessor traversal that rides along when a row set iterator's rows are
 * collected for a client; passed through unchanged to the rows sent.
 */
public class AccTravDef implements Serializable
{
}
