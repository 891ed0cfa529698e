/*
 * Empty Spring component registered under the bean name payController.
 */
package com.pelsavex.controller;

import org.springframework.stereotype.Component;

@Component("payController")
public class PayController {
}
