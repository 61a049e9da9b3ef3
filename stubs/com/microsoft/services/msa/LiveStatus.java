// Stand-in for the Microsoft account sign-in SDK (com.microsoft.services.msa), a sign-in service that
// is not rebuilt here. The state of a sign-in.
package com.microsoft.services.msa;

public enum LiveStatus {
    UNKNOWN,
    CONNECTED,
    NOT_CONNECTED
}
