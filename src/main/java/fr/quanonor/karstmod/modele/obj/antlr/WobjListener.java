package fr.quanonor.karstmod.modele.obj.antlr;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * This interface defines a complete listener for a parse tree produced by
 * {@link WobjParser}.
 */
public interface WobjListener extends ParseTreeListener {
	/**
	 * Enter a parse tree produced by {@link WobjParser#expr}.
	 * @param ctx the parse tree
	 */
	void enterExpr(WobjParser.ExprContext ctx);
	/**
	 * Exit a parse tree produced by {@link WobjParser#expr}.
	 * @param ctx the parse tree
	 */
	void exitExpr(WobjParser.ExprContext ctx);
	/**
	 * Enter a parse tree produced by {@link WobjParser#part}.
	 * @param ctx the parse tree
	 */
	void enterPart(WobjParser.PartContext ctx);
	/**
	 * Exit a parse tree produced by {@link WobjParser#part}.
	 * @param ctx the parse tree
	 */
	void exitPart(WobjParser.PartContext ctx);
	/**
	 * Enter a parse tree produced by {@link WobjParser#coef}.
	 * @param ctx the parse tree
	 */
	void enterCoef(WobjParser.CoefContext ctx);
	/**
	 * Exit a parse tree produced by {@link WobjParser#coef}.
	 * @param ctx the parse tree
	 */
	void exitCoef(WobjParser.CoefContext ctx);
	/**
	 * Enter a parse tree produced by {@link WobjParser#objfunc}.
	 * @param ctx the parse tree
	 */
	void enterObjfunc(WobjParser.ObjfuncContext ctx);
	/**
	 * Exit a parse tree produced by {@link WobjParser#objfunc}.
	 * @param ctx the parse tree
	 */
	void exitObjfunc(WobjParser.ObjfuncContext ctx);
	/**
	 * Enter a parse tree produced by {@link WobjParser#objfuncKGE}.
	 * @param ctx the parse tree
	 */
	void enterObjfuncKGE(WobjParser.ObjfuncKGEContext ctx);
	/**
	 * Exit a parse tree produced by {@link WobjParser#objfuncKGE}.
	 * @param ctx the parse tree
	 */
	void exitObjfuncKGE(WobjParser.ObjfuncKGEContext ctx);
	/**
	 * Enter a parse tree produced by {@link WobjParser#objfuncQ}.
	 * @param ctx the parse tree
	 */
	void enterObjfuncQ(WobjParser.ObjfuncQContext ctx);
	/**
	 * Exit a parse tree produced by {@link WobjParser#objfuncQ}.
	 * @param ctx the parse tree
	 */
	void exitObjfuncQ(WobjParser.ObjfuncQContext ctx);
	/**
	 * Enter a parse tree produced by {@link WobjParser#trans}.
	 * @param ctx the parse tree
	 */
	void enterTrans(WobjParser.TransContext ctx);
	/**
	 * Exit a parse tree produced by {@link WobjParser#trans}.
	 * @param ctx the parse tree
	 */
	void exitTrans(WobjParser.TransContext ctx);
	/**
	 * Enter a parse tree produced by {@link WobjParser#transQ}.
	 * @param ctx the parse tree
	 */
	void enterTransQ(WobjParser.TransQContext ctx);
	/**
	 * Exit a parse tree produced by {@link WobjParser#transQ}.
	 * @param ctx the parse tree
	 */
	void exitTransQ(WobjParser.TransQContext ctx);
	/**
	 * Enter a parse tree produced by {@link WobjParser#identity}.
	 * @param ctx the parse tree
	 */
	void enterIdentity(WobjParser.IdentityContext ctx);
	/**
	 * Exit a parse tree produced by {@link WobjParser#identity}.
	 * @param ctx the parse tree
	 */
	void exitIdentity(WobjParser.IdentityContext ctx);
	/**
	 * Enter a parse tree produced by {@link WobjParser#invert}.
	 * @param ctx the parse tree
	 */
	void enterInvert(WobjParser.InvertContext ctx);
	/**
	 * Exit a parse tree produced by {@link WobjParser#invert}.
	 * @param ctx the parse tree
	 */
	void exitInvert(WobjParser.InvertContext ctx);
	/**
	 * Enter a parse tree produced by {@link WobjParser#sqrt}.
	 * @param ctx the parse tree
	 */
	void enterSqrt(WobjParser.SqrtContext ctx);
	/**
	 * Exit a parse tree produced by {@link WobjParser#sqrt}.
	 * @param ctx the parse tree
	 */
	void exitSqrt(WobjParser.SqrtContext ctx);
	/**
	 * Enter a parse tree produced by {@link WobjParser#sqrtInvert}.
	 * @param ctx the parse tree
	 */
	void enterSqrtInvert(WobjParser.SqrtInvertContext ctx);
	/**
	 * Exit a parse tree produced by {@link WobjParser#sqrtInvert}.
	 * @param ctx the parse tree
	 */
	void exitSqrtInvert(WobjParser.SqrtInvertContext ctx);
	/**
	 * Enter a parse tree produced by {@link WobjParser#identityQ}.
	 * @param ctx the parse tree
	 */
	void enterIdentityQ(WobjParser.IdentityQContext ctx);
	/**
	 * Exit a parse tree produced by {@link WobjParser#identityQ}.
	 * @param ctx the parse tree
	 */
	void exitIdentityQ(WobjParser.IdentityQContext ctx);
	/**
	 * Enter a parse tree produced by {@link WobjParser#invertQ}.
	 * @param ctx the parse tree
	 */
	void enterInvertQ(WobjParser.InvertQContext ctx);
	/**
	 * Exit a parse tree produced by {@link WobjParser#invertQ}.
	 * @param ctx the parse tree
	 */
	void exitInvertQ(WobjParser.InvertQContext ctx);
	/**
	 * Enter a parse tree produced by {@link WobjParser#sqrtQ}.
	 * @param ctx the parse tree
	 */
	void enterSqrtQ(WobjParser.SqrtQContext ctx);
	/**
	 * Exit a parse tree produced by {@link WobjParser#sqrtQ}.
	 * @param ctx the parse tree
	 */
	void exitSqrtQ(WobjParser.SqrtQContext ctx);
	/**
	 * Enter a parse tree produced by {@link WobjParser#sqrtInvertQ}.
	 * @param ctx the parse tree
	 */
	void enterSqrtInvertQ(WobjParser.SqrtInvertQContext ctx);
	/**
	 * Exit a parse tree produced by {@link WobjParser#sqrtInvertQ}.
	 * @param ctx the parse tree
	 */
	void exitSqrtInvertQ(WobjParser.SqrtInvertQContext ctx);
	/**
	 * Enter a parse tree produced by {@link WobjParser#var}.
	 * @param ctx the parse tree
	 */
	void enterVar(WobjParser.VarContext ctx);
	/**
	 * Exit a parse tree produced by {@link WobjParser#var}.
	 * @param ctx the parse tree
	 */
	void exitVar(WobjParser.VarContext ctx);
	/**
	 * Enter a parse tree produced by {@link WobjParser#varQ}.
	 * @param ctx the parse tree
	 */
	void enterVarQ(WobjParser.VarQContext ctx);
	/**
	 * Exit a parse tree produced by {@link WobjParser#varQ}.
	 * @param ctx the parse tree
	 */
	void exitVarQ(WobjParser.VarQContext ctx);
	/**
	 * Enter a parse tree produced by {@link WobjParser#range}.
	 * @param ctx the parse tree
	 */
	void enterRange(WobjParser.RangeContext ctx);
	/**
	 * Exit a parse tree produced by {@link WobjParser#range}.
	 * @param ctx the parse tree
	 */
	void exitRange(WobjParser.RangeContext ctx);
}
