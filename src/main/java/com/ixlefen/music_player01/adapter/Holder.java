/*
 * Generic containers for one to seven values of independent types. Each arity extends the previous
 * one, so a larger holder can be passed wherever a smaller one is expected, exposing only its
 * leading fields. The overloaded create factories choose the arity from the argument count and
 * fill the public fields. This lets callers group several values into one object and read them
 * back as one, two, three and so on without casts.
 */
package com.ixlefen.music_player01.adapter;

public class Holder {

	/**
	 * Fields are public and mutable; they stay null until assigned, and every create overload
	 * assigns all of them.
	 */
	public static class One <ONE>{
		public ONE one;
	}
	/**
	 * Each level adds exactly one field on top of its parent, so Seven carries one through seven.
	 */
	public static class Two<ONE, TWO> extends One<ONE>{
		public TWO two;
	}

	public static class Three<ONE, TWO, THREE> extends Two<ONE, TWO>{
		public THREE three;
	}

	public static class Four<ONE, TWO, THREE, FOUR> extends Three<ONE, TWO, THREE>{
		public FOUR four;
	}

	public static class Five<ONE, TWO, THREE, FOUR, FIVE> extends Four<ONE, TWO, THREE, FOUR>{
		public FIVE five;
	}

	public static class Six<ONE, TWO, THREE, FOUR, FIVE, SIX> extends Five<ONE, TWO, THREE, FOUR, FIVE>{
		public SIX six;
	}

	public static class Seven<ONE, TWO, THREE, FOUR, FIVE, SIX, SEVEN> extends Six<ONE, TWO, THREE, FOUR, FIVE, SIX>{
		public SEVEN seven;
	}

	/**
	 * Type arguments are inferred from the call, for example create("a", 1) selects the
	 * two-argument overload and yields a Two<String,Integer> with one = "a" and two = 1.
	 */
	public static <A> One<A> create(A one){
		One<A> obj = new One<A>();
		obj.one = one;
		return obj;
	}

	public static <A,B> Two<A,B> create(A one,B two){
		Two<A,B> obj = new Two<A,B>();
		obj.one = one;
		obj.two = two;
		return obj;
	}

	public static <A,B,C> Three<A,B,C> create(A one,B two,C three){
		Three<A,B,C> obj = new Three<A,B,C>();
		obj.one = one;
		obj.two = two;
		obj.three = three;
		return obj;
	}

	public static <A,B,C,D> Four<A,B,C,D> create(A one,B two,C three,D four){
		Four<A,B,C,D> obj = new Four<A,B,C,D>();
		obj.one = one;
		obj.two = two;
		obj.three = three;
		obj.four = four;
		return obj;
	}

	public static <A,B,C,D,E> Five<A,B,C,D,E> create(A one,B two,C three,D four,E five){
		Five<A,B,C,D,E> obj = new Five<A,B,C,D,E>();
		obj.one = one;
		obj.two = two;
		obj.three = three;
		obj.four = four;
		obj.five = five;
		return obj;
	}

	public static <A,B,C,D,E,G> Six<A,B,C,D,E,G> create(A one,B two,C three,D four,E five,G six){
		Six<A,B,C,D,E,G> obj = new Six<A,B,C,D,E,G>();
		obj.one = one;
		obj.two = two;
		obj.three = three;
		obj.four = four;
		obj.five = five;
		obj.six = six;
		return obj;
	}

	/**
	 * Largest arity in the chain; grouping more values would need another subclass and overload.
	 */
	public static <A,B,C,D,E,G,S> Seven<A,B,C,D,E,G,S> create(A one,B two,C three,D four,E five,G six,S seven){
		Seven<A,B,C,D,E,G,S> obj = new Seven<A,B,C,D,E,G,S>();
		obj.one = one;
		obj.two = two;
		obj.three = three;
		obj.four = four;
		obj.five = five;
		obj.six = six;
		obj.seven = seven;
		return obj;
	}

}
