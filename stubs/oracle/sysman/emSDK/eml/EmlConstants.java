/* Stand-in for the console's shared constants; the plug-in uses none of them. */
package oracle.sysman.emSDK.eml;

public interface EmlConstants
{
}
