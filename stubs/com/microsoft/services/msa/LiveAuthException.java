// Stand-in for the Microsoft account sign-in SDK (com.microsoft.services.msa), a sign-in service that
// is not rebuilt here. A failed sign-in.
package com.microsoft.services.msa;

public class LiveAuthException extends RuntimeException {
    public LiveAuthException(String message) {
        super(message);
    }
}
