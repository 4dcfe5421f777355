/*
 * Declares a public class with no fields and no methods of its own.
 */
package com.teldera.salescentre.home.presenter;

public class HomePresenter {
}
