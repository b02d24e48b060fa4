/*
 * Holds the package-scoped C2D_MESSAGE permission name as a compile-time constant.
 */
package it.bravetro.cento;

public final class Manifest
{
	public static final class permission
	{
		public static final String C2D_MESSAGE = "it.bravetro.cento.permission.C2D_MESSAGE";
	}
}
