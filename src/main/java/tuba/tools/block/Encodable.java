package tuba.tools.block;

import tuba.tools.filechooser.ChooserException;

/**
 * Methode de serialisation d'un objet
 * 
 * 
 */
public interface Encodable {

	/**
	 * Returns the serialized form of the object; I/O failures are reported as ChooserException.
	 */
	byte[] encode() throws ChooserException;

}
