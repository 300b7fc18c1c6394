// Stand-in for the payment service: nothing is ever paid here. pay() answers false (unpaid)
// unless a test's own call setPaidForTest(true) changed that; isPaid tells whether an order
// went through.
package com.solsario.stub.pay;

import java.util.HashSet;
import java.util.Set;

public class PayService {

    private static boolean paidForTest;
    private static final Set<String> paidOrders = new HashSet<String>();

    private PayService() {
    }

    public static synchronized boolean pay(String orderId, String amount) {
        if (!paidForTest || orderId == null) {
            return false;
        }
        paidOrders.add(orderId);
        return true;
    }

    public static synchronized boolean isPaid(String orderId) {
        return paidOrders.contains(orderId);
    }

    /** For tests only. */
    public static synchronized void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }
}
