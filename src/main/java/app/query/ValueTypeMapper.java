package app.query;

public class ValueTypeMapper implements t8.d_2, t8.b_2 {

    @Override
    public final boolean b(t8.e_2 ctx) throws t8.f_2 {
        return ctx.b(null, "valueType");
    }

    @Override
    public final Object a(Object parent, t8.e_2 ctx) throws t8.f_2 {
        // When a parent is passed it is filled in place and must be a Measure; otherwise ctx must
        // be a u8.b_2.
        Measure result = (Measure) ((parent != null)? parent : Measure.create((u8.b_2) ctx));
        u8.b_2 r = (u8.b_2) ctx;
        app.solver.L(null, "valueType");
          result.readUnit(r);
        app.solver.K(null, "valueType");
          result.readBody(r);
        app.solver.J(null, "valueType");
        return result;
    }
}
