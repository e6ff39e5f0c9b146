// Stand-in for the MSA OAID SDK, which no registry serves: the callback that receives the id supplier.
package com.bun.supplier;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
