/*
 * Empty class that declares no fields, constructors or methods.
 */
package com.obsatro.navclient;

public class NavAppPlaceholder {

}
