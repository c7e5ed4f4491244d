/*
 * Checked exception carrying only a message about an existing template directory.
 */
package com.velrerix.tcruntime.instance.internal.util;

public class TemplateDirectoryExistsException extends Exception
{
	private static final long serialVersionUID = 1L;

	public TemplateDirectoryExistsException(String s)
	{
		super(s);
	}
}
