# Stand-in for the module name "Crypto" (PyCrypto) that Debian's vicc imports: Debian ships
# pycryptodome as "Cryptodome", so this name hands every Crypto.* import on to it.
import sys
import Cryptodome
sys.modules[__name__] = Cryptodome
