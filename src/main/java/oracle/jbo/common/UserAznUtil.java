package oracle.jbo.common;

import java.util.Hashtable;

import javax.naming.Context;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import oracle.jbo.JboException;

/**
 * Authenticates a session's user through JAAS.
 */
public class UserAznUtil
{
  /**
   * Logs in the user named by the environment's Context.SECURITY_PRINCIPAL with the password
   * in Context.SECURITY_CREDENTIALS, using the JAAS login configuration entry named by
   * jbo.security.loginmodule (default "jbo"). On success the user name is stored under
   * USER_PRINCIPAL and the environment is marked "jbo.security.authorized"; on failure
   * JboException 33021 is thrown.
   */
  public static void authenticateUser(Hashtable env)
  {
    final String user = (String) env.get(Context.SECURITY_PRINCIPAL);
    Object cred = env.get(Context.SECURITY_CREDENTIALS);
    // A char array is used as is; any other credential goes through toString, so a String works
    // too. With no credential the password is null.
    final char[] pwd = (cred == null) ? null
      : (cred instanceof char[]) ? (char[]) cred : cred.toString().toCharArray();
    String entry = (String) env.get("jbo.security.loginmodule");
    // An entry in the environment wins over the global property.
    if (entry == null)
      entry = JboEnvUtil.getProperty("jbo.security.loginmodule", "jbo");
    try
    {
      // The handler answers only name and password callbacks; any other callback is refused with
      // UnsupportedCallbackException.
      LoginContext lc = new LoginContext(entry, new CallbackHandler()
      {
        public void handle(Callback[] cbs) throws UnsupportedCallbackException
        {
          for (int i = 0; i < cbs.length; i++)
          {
            if (cbs[i] instanceof NameCallback)
              ((NameCallback) cbs[i]).setName(user);
            else if (cbs[i] instanceof PasswordCallback)
              ((PasswordCallback) cbs[i]).setPassword(pwd);
            else
              throw new UnsupportedCallbackException(cbs[i]);
          }
        }
      });
      lc.login();
    }
    catch (LoginException e)
    {
      if (Diagnostic.isOn())
        Diagnostic.printStackTrace(e);
      // The user name goes into the message, and the login failure is kept as the cause.
      throw new JboException(CommonMessageBundle.class, "33021", new Object[] {user},
                             new Exception[] {e});
    }
    // Only a successful login gets here; a null user still marks the environment authorized.
    if (user != null)
      env.put(PropertyMetadata.USER_PRINCIPAL.pName, user);
    env.put("jbo.security.authorized", "true");
  }
}
