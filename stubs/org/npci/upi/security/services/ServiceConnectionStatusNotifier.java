// Stand-in for the UPI common library (org.npci.upi.security.services), which no registry serves:
// what the library tells of its service's connection.
package org.npci.upi.security.services;

public interface ServiceConnectionStatusNotifier {

    void serviceConnected(CLServices services);

    void serviceDisconnected();
}
