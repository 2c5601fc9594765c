/*
 * Pairs one Transaction with its list of Cart items; the constructor stores the given references,
 * and the getters return those same objects.
 */
package com.peldetor.id.staf.model;

import java.util.LinkedList;

public class TransactionCarts {

    private Transaction transaction = new Transaction();
    private LinkedList<Cart> cartList = new LinkedList<Cart>();
    public TransactionCarts(Transaction transaction, LinkedList<Cart> cartList){
        this.transaction = transaction;
        this.cartList = cartList;
    }

    public LinkedList<Cart> getCartList() {
        return cartList;
    }

    public Transaction getTransaction() {
        return transaction;
    }
}
