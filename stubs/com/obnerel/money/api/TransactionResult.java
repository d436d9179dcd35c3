// Stand-in for the Money mod's TransactionResult: whether a payment went through, and how much.
package com.obnerel.money.api;

public record TransactionResult(boolean success, long amount) {}
