/*
 * Pairs one Product with a list of Pack entries, storing the exact references passed to its
 * constructor, with no copying or checks.
 */
package com.peldetor.id.staf.model;

import java.util.LinkedList;

public class PackResult {
    private Product product = new Product();
    private LinkedList<Pack> packList = new LinkedList<>();

    public PackResult(Product product, LinkedList<Pack> packList) {
        this.product = product;
        this.packList = packList;
    }

    public LinkedList<Pack> getPackList() {
        return packList;
    }

    public Product getProduct() {
        return product;
    }
}
