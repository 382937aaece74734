/*
 * Names four token kinds with consecutive int ids from 0 through 3.
 */
package media.constants;

public interface TokenKinds {
	int KIND_0 = 0;

	int KIND_1 = 1;

	int KIND_2 = 2;

	int KIND_3 = 3;
}
