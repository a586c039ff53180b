/*
 * Serializable base for entity classes, with a fixed serialVersionUID so serialized instances keep
 * one class version.
 */
package com.tellevan.entity;

import java.io.Serializable;

public class Entity implements Serializable {

	private static final long serialVersionUID = 1L;
}
