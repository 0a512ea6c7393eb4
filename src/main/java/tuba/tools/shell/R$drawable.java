package tuba.tools.shell;
