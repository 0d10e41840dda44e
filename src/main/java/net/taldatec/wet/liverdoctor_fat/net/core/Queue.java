/*
 * Declares a generic collection type with add, offer, remove, poll, element and peek operations.
 */
package net.taldatec.wet.liverdoctor_fat.net.core;

import java.util.Collection;

public  interface  Queue<E> extends Collection<E>{
	boolean add(E object);

	boolean offer(E object);

	E remove();

	E poll();

	E element();

	E peek();
}
