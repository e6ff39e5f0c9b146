// Stand-in for the MSA OAID SDK, which no registry serves: what a supplier of device ids answers.
package com.bun.supplier;

public interface IdSupplier {

    boolean isSupported();

    String getOAID();
}
