package x8;

/** Stand-in: another spelling of Processing's 3D matrix class (see x8.f_2). */
public class Matrix2 extends f_2 {
}
