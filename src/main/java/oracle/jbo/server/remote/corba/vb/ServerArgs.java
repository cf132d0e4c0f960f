/*
 * Holds the server's start-up options, parsed from a command-line array in which flags match
 * case-insensitively and -load and -ns each take the next argument as their value.
 */
package oracle.jbo.server.remote.corba.vb;

class ServerArgs {
 
  private String mProjectName;

  private boolean mLoadEagerly;
  
  private boolean mExportManager;
  private String   mNsRootContext;
  /**
   * parse never sets this; only setColocated changes it.
   */
  private boolean isColocated;
  
  private static String CMDARG_LOAD= "-load";
  private static String CMDARG_PRELOAD= "-preload";
  private static String CMDARG_NS= "-ns";
  private static String CMDARG_EXPORT_MANAGER= "-exportmanager";
  
  ServerArgs() {
    super();
  }
  void parse(String[] pArgs) {
    if(pArgs == null) {
      return;
    }
    // Unknown arguments are ignored, and a repeated flag overwrites the earlier value, e.g. "-ns A
    // -ns B" leaves B.
    for(int i=0;i<pArgs.length;i++) {
      if (pArgs[i].toLowerCase().equals(CMDARG_LOAD)) {
        // A value-taking flag in last position, e.g. {"-load"}, has no value to read and is
        // rejected with IllegalArgumentException.
        if( i == pArgs.length -1 ) {
          throwInvalidArgsException();
        }
        i++;
        mProjectName= pArgs[i];
        // An empty value, e.g. {"-load", ""}, is rejected the same way.
        if(mProjectName == null || mProjectName.length() == 0) {
          throwInvalidArgsException();
        }
      }
      else if(pArgs[i].toLowerCase().equals(CMDARG_PRELOAD)) {
        mLoadEagerly= true;
      }
      else if(pArgs[i].toLowerCase().equals(CMDARG_EXPORT_MANAGER)) {
        mExportManager= true;
      }
      else if(pArgs[i].toLowerCase().equals(CMDARG_NS)) {

        if( i == pArgs.length -1 ) {
          throwInvalidArgsException();
        }
        i++;
        mNsRootContext= pArgs[i];
        if(mNsRootContext == null || mNsRootContext.length() == 0) {
          throwInvalidArgsException();
        }
      }
    }
  }
  private void throwInvalidArgsException() {
    throw new IllegalArgumentException();
  }
  boolean isLoadEagerly() {
    return mLoadEagerly;
  }
  boolean isExportManager() {
    return mExportManager;
  }
  boolean isRegisterWithNamingService(){
    // Naming registration has no flag of its own; it follows from a non-null root context.
    return mNsRootContext != null;  
  }
  String getNamingServiceRootContext() {
    return mNsRootContext;
  }
  boolean isLoadProject() {
    return mProjectName != null;
  }
  String getProjectName() {
    return mProjectName;
  }

  void setColocated(boolean pIsColocated) {
      this.isColocated= pIsColocated;
  }
  boolean isColocated() {
    return isColocated;
  }
}
